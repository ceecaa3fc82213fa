// A stand-in for the instrument (ST160/ST260/ST360/ST370 scaler), not the real device.
// It opens a pseudo serial port with socat and answers the scaler's byte protocol there,
// keeping the instrument's state and really counting: Poisson counts at a rate that follows
// a Geiger counter's plateau curve of the set high voltage, for the chosen preset time.
// Each command that changes its state is printed on one line.
// Start:  java stubs/stInstrument.java <model> <port> [<high voltage>]
//   e.g.  java stubs/stInstrument.java 360 /dev/ttyACM0
//         java stubs/stInstrument.java 260 /dev/ttyACM0 900   (ST260: knob voltage, default 800)

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

public class stInstrument
{
  // preset times in seconds, by index (the same table the program uses)
  static final int[] PRESET = {1,2,3,4,5,6,7,8,9,10,15,20,25,30,40,45,50,60,75,90,100,120,150,180,
    200,240,300,360,400,420,480,500,540,600,720,900,1000,1200,1500,1800,2000,2400,3000,3600,4000,
    4800,5000,6000,7200,9000,10000,14400,18000,36000,86400};

  // state
  int model;
  int highVoltage = 0;      // volts
  int presetIndex = 9;      // 10 s
  int alarmPoint = 0;
  int volume = 0;
  int display = 0;
  boolean cpm = false;      // CPS chosen
  boolean computer = true;
  long counts = 0;
  long millis = 0;          // counting time so far
  boolean counting = false;
  long lastNanos;
  int setCommand = 0;       // set command waiting for its value byte
  Random random = new Random();

  stInstrument(int model, int knob)
  {
    this.model = model;
    if(model == 260) highVoltage = knob;
  }

  static void say(String s)
  {
    System.out.println(s);
    System.out.flush();
  }

  // counts per second at the set high voltage: threshold, steep rise, sloped plateau
  double rate()
  {
    if(highVoltage < 600) return 0.0;
    double d = highVoltage - 600;
    return 60.0 * (1.0 - Math.exp(-d / 40.0)) * (1.0 + 0.0004 * d);
  }

  long poisson(double mean)
  {
    if(mean <= 0) return 0;
    if(mean < 30)
    {
      double l = Math.exp(-mean), p = 1.0;
      long k = 0;
      do { k++; p *= random.nextDouble(); } while(p > l);
      return k - 1;
    }
    return Math.max(0, Math.round(mean + Math.sqrt(mean) * random.nextGaussian()));
  }

  // advance the count by the wall time since the last update, stopping at the preset time
  void update()
  {
    long now = System.nanoTime();
    long dt = (now - lastNanos) / 1000000;
    lastNanos += dt * 1000000;
    if(!counting) return;
    long limit = PRESET[presetIndex] * 1000L;
    if(millis + dt >= limit)
    {
      dt = Math.max(0, limit - millis);
      counting = false;
    }
    millis += dt;
    counts += poisson(rate() * dt / 1000.0);
  }

  long elapsed()
  {
    return millis / 1000;
  }

  long read(int c)
  {
    long t = elapsed();
    long cps = t == 0 ? 0 : counts / t;
    switch(c)
    {
      case 0x40: return counts;
      case 0x42: return t;
      case 0x43: return presetIndex;
      case 0x44: return cps;
      case 0x45: return cps * 60;
      case 0x46: return model == 260 ? highVoltage / 5 : highVoltage;
      case 0x47: return alarmPoint;
      case 0x48: return counting ? 1 : 0;
      case 0x49: return volume;
      case 0x4A: return display;
      case 0x4B: return model * 10 + 1;
      case 0x4C: return 1;
      case 0x4D: return 245;
      default:   return 0;
    }
  }

  void setDisplay(int d)
  {
    if(d == display) return;
    display = d;
    say("display " + d);
  }

  // the value byte of a set command
  void set(int c, int v)
  {
    switch(c)
    {
      case 0x80: highVoltage = v * 5; say("high voltage " + highVoltage + " V"); break;
      case 0x82: alarmPoint = v; say("alarm point " + v); break;
      case 0x83:
        if(v < PRESET.length) { presetIndex = v; say("preset time " + PRESET[v] + " s"); }
        break;
      case 0x84: volume = v; say("volume " + v); break;
    }
  }

  // one command byte; returns the answer
  byte[] command(int c)
  {
    update();
    if(setCommand != 0)
    {
      set(setCommand, c);
      setCommand = 0;
      return new byte[] {(byte) c};
    }
    if(c >= 0x40 && c <= 0x4F)
    {
      long v = read(c);
      return new byte[] {(byte) c, (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
    switch(c)
    {
      case 0x80: case 0x82: case 0x83: case 0x84: setCommand = c; break;
      case 0xFE:
        if(elapsed() >= PRESET[presetIndex]) { counts = 0; millis = 0; }
        counting = true;
        say("start");
        break;
      case 0xFD: counting = false; say("stop"); break;
      case 0xFB:
        if(model == 160) setDisplay(display == 1 ? 0 : 1);
        else { counts = 0; millis = 0; say("erase"); }
        break;
      case 0xF7:
        if(model == 160) setDisplay(display == 2 ? 0 : 2);
        break;
      case 0xDF:
        if(model == 360)
        {
          int rateState = cpm ? 7 : 2;
          if(display == 0) setDisplay(1);
          else if(display == 1) setDisplay(rateState);
          else if(display == 2 || display == 7) setDisplay(3);
          else if(display == 3) setDisplay(4);
          else setDisplay(0);
        }
        break;
      case 0x87: case 0x86:
        if(model == 360)
        {
          cpm = c == 0x86;
          say(cpm ? "cpm" : "cps");
          if(display == 2 || display == 7) setDisplay(cpm ? 7 : 2);
        }
        break;
      case 0x50: computer = false; say("front panel"); break;
      case 0x52: computer = true; say("computer"); break;
    }
    return new byte[] {(byte) c};
  }

  public static void main(String[] args) throws Exception
  {
    if(args.length < 2)
    {
      System.err.println("usage: java stubs/stInstrument.java <160|260|360|370> <port> [<high voltage>]");
      System.exit(2);
    }
    int model = Integer.parseInt(args[0]);
    if(model != 160 && model != 260 && model != 360 && model != 370)
    {
      System.err.println("model must be 160, 260, 360 or 370");
      System.exit(2);
    }
    String port = args[1];
    int knob = args.length > 2 ? Integer.parseInt(args[2]) : 800;
    stInstrument st = new stInstrument(model, knob);

    // the port
    ProcessBuilder pb = new ProcessBuilder("socat", "PTY,link=" + port + ",raw,echo=0", "STDIO");
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    final Process socat = pb.start();
    Runtime.getRuntime().addShutdownHook(new Thread()
    {
      public void run()
      {
        socat.destroy();
        try { socat.waitFor(); } catch(InterruptedException e) { }
      }
    });
    for(int i = 0; i < 100 && !Files.exists(Paths.get(port)) && socat.isAlive(); i++)
      Thread.sleep(50);
    if(!Files.exists(Paths.get(port)))
    {
      System.err.println("socat did not open " + port);
      System.exit(1);
    }
    say("ST" + model + " stand-in on " + port);

    // the conversation
    InputStream in = socat.getInputStream();
    OutputStream out = socat.getOutputStream();
    st.lastNanos = System.nanoTime();
    int c;
    while((c = in.read()) >= 0)
    {
      out.write(st.command(c));
      out.flush();
    }
    System.exit(0);
  }
}
