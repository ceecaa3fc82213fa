/*
 * Holds the ST360 command codes that stCommands sends through comm.sendCommand. The RD entries
 * have their replies decoded, the SET entries are sent with a setting value, and the entries from
 * DISPSW on are sent alone.
 */
package st160;

public class st360Commands
{
    static final String RDCNTS     = new String("0x40");
    static final String RDETIME    = new String("0x42");
    static final String RDPTIME    = new String("0x43");
    static final String RDCPS      = new String("0x44");
    static final String RDCPM      = new String("0x45");
    static final String RDVOLTS    = new String("0x46");
    static final String RDALARM    = new String("0x47");
    static final String RDMODE     = new String("0x48");
    static final String RDVOL      = new String("0x49");
    static final String RDDISP     = new String("0x4A");
    static final String RDINFO     = new String("0x4B");
      static final String INTFO      = new String("0x50");
      static final String INTF1      = new String("0x51");
      static final String INTF2      = new String("0x52");
    static final String SETHV_360      = new String("0x80");
    static final String SETALARM_360   = new String("0x82");
    static final String SETPTIME_360   = new String("0x83");
    static final String SETVOLUME      = new String("0x84");
      static final String SETCPM         = new String("0x86");
      static final String SETCPS         = new String("0x87");
    /**
     * stCommands presses DISPSW and rereads RDDISP until the wanted display state appears.
     */
    static final String DISPSW         = new String("0xDF");
    /**
     * DOWNSW and UPSW share names with st160Commands but carry different codes, and ERASE shares
     * its code with the ST160 DSPHV, so a code only has meaning for its own device.
     */
    static final String DOWNSW         = new String("0xEF");
    static final String UPSW           = new String("0xF7");
    static final String ERASE     = new String("0xFB");
    static final String STOPSW    = new String("0xFD");
    static final String STARTSW   = new String("0xFE");
}
