package com.garsanor.sdknct;

import com.garsanor.u2a.U3DBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example: plays Unity against the app. Sends each "cmd session data" line of the file named
 * by -Drequests (examples/requests.txt by default) and prints every message Unity receives.
 *   mvn test -Dtest=UnityExample -Drequests=examples/requests.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void playUnity() throws Exception {
        UnityHost unity = new UnityHost();
        // Prints what Unity got during start-up, before the first request.
        unity.messages.forEach(m -> System.out.println("Unity got: " + m));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("requests", "examples/requests.txt")))) {
            if (line.isBlank()) continue;
            // The limit of 3 lets the data part contain spaces. A line with only one word has no
            // session, and part[1] throws.
            String[] part = line.split(" ", 3);
            System.out.println("Unity sends: " + line);
            // Cleared so each request prints only its own messages.
            unity.messages.clear();
            U3DBridge.request(part[0], part[1], part.length > 2 ? part[2] : "");
            // Waits up to 10 s for the reply. Whatever arrived is printed, with or without a
            // reply.
            unity.reply(part[1]);
            unity.messages.forEach(m -> System.out.println("Unity got: " + m));
        }
    }
}
