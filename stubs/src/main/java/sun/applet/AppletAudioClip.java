/*
 * Replacement for the JDK's former sun.applet.AppletAudioClip, which Java 17 no longer has. It
 * holds a sound (WAV, AU or AIFF) read from a URL or from bytes and plays, loops or stops it
 * through javax.sound.sampled. Data that is not a sound is refused by the constructor; a machine
 * with no audio line prints the failure and stays silent.
 */
package sun.applet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AppletAudioClip
{
    private final byte[] data;
    private Clip clip;

    public AppletAudioClip(URL url) throws IOException, UnsupportedAudioFileException
    {
        this(readAll(url));
    }

    public AppletAudioClip(byte[] data) throws IOException, UnsupportedAudioFileException
    {
        this.data = data;
        // Reading the header checks that the bytes are a sound the JDK can decode
        AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
    }

    private static byte[] readAll(URL url) throws IOException
    {
        try (InputStream in = url.openStream())
        {
            return in.readAllBytes();
        }
    }

    public synchronized void play()
    {
        start(0);
    }

    public synchronized void loop()
    {
        start(Clip.LOOP_CONTINUOUSLY);
    }

    public synchronized void stop()
    {
        if (clip != null)
        {
            clip.stop();
        }
    }

    private void start(int loops)
    {
        try
        {
            if (clip == null)
            {
                clip = AudioSystem.getClip();
                clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
            }
            clip.setFramePosition(0);
            clip.loop(loops);
        }
        catch (Exception ex)
        {
            System.out.println("AppletAudioClip: cannot play: " + ex);
            clip = null;
        }
    }
}
