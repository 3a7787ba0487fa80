/*
 * Runs a script of touches on the game through Device and prints what the game shows after each
 * step. Not a test: its name keeps it out of surefire's default run. Use
 *   mvn -q test -Dtest=Play -Dscript=stubs/example.txt
 * Script lines: tap x y | drag x1 y1 x2 y2 n | wait n | restart | pause | resume; # starts a comment.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "stubs/example.txt");
        Device d = new Device().start();
        System.out.println("> start\n" + d.describe());
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                System.out.println("> " + line + "\n" + d.step(line));
            }
        }
    }
}
