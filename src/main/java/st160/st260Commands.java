/*
 * Holds the ST260 command codes that stCommands sends. This table has no INTFO entry, so
 * closeDevice writes the literal 0x50 for ST260.
 */
package st160;

public class st260Commands
{
    static final String RDCNTS     = new String("0x40");
    static final String RDETIME    = new String("0x42");
    static final String RDPTIME    = new String("0x43");
    static final String RDCPS      = new String("0x44");
    static final String RDVOLTS    = new String("0x46");
    static final String RDMODE     = new String("0x48");
    /**
     * RDRANGE and RDBATTERY exist only in this table, so stCommands sends them only for ST260.
     */
    static final String RDRANGE    = new String("0x4C");
    static final String RDBATTERY  = new String("0x4D");
    static final String SETPTIME_260    = new String("0x83");
    static final String STARTSW         = new String("0xFE");
    static final String STOPSW          = new String("0xFD");
    static final String ERASE           = new String("0xFB");
}
