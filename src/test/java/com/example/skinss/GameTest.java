/*
 * Runs the mod end to end in separate JVMs: a cape host, a dedicated server and one client per
 * player, each a Proc driven by lines on its standard input and read back from its output. start()
 * brings up the cape host serving Bob.gif, then the server and Alice's client. The tests run in
 * @Order, and each relies on what earlier ones left, such as Alice's saved skin and cape or Bob's
 * client from test 6. draw() polls a client's listing of drawn textures, since a change shows up
 * only after some delay.
 */
package com.example.skinss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The jobs as players meet them: the server, the cape host and clients started as the README says */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
    static Path run;
    static int port, hostPort;
    static Proc server, capeHost, alice, bob;

    @BeforeAll
    static void start() throws Exception {
        run = Files.createTempDirectory("skinss");
        hostPort = freePort();
        Files.createDirectories(run.resolve("capehost"));
        // gif(10, 10) is two 100 ms frames; the host serves it as Bob's cape, and Alice gets no
        // file there.
        Files.write(run.resolve("capehost/Bob.gif"), TestImages.gif(10, 10));
        // expect waits up to 20 s for the startup line, so nothing talks to a program before it
        // listens.
        capeHost = new Proc("capehost.CapeHost", "--port", "" + hostPort, "--dir", run.resolve("capehost").toString());
        capeHost.expect("Cape host listening.*");
        server = server();
        alice = client("Alice");
    }

    @AfterAll
    static void stop() {
        List.of(alice, bob, server, capeHost).forEach(p -> p.process.destroy());
    }

    static Proc server() throws Exception {
        port = freePort();
        Proc p = new Proc("net.minecraft.server.MinecraftServer", "--port", "" + port, "--gameDir", run.resolve("server").toString());
        p.expect("Server listening.*");
        return p;
    }

    static Proc client(String name) throws Exception {
        Proc p = new Proc("host.Launch", "--username", name, "--gameDir", run.resolve(name).toString(), "--port", "" + port);
        p.expect("Logged in as " + name);
        return p;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Prints what getSkin() returns on a client's screen until the player's line matches */
    static String draw(Proc client, String player, String regex) throws Exception {
        for (int i = 0; i < 50; i++) {
            client.send("skins");
            // expect moves past the lines it reads, so each try takes the next listing line for
            // this player, never an old one.
            String line = client.expect(player + ": .*");
            if (line.matches(regex)) return line;
            Thread.sleep(200);
        }
        return fail(player + " was never drawn as " + regex);
    }

    @Test @Order(1)
    void startMakesFoldersAndRegistersCommands() throws Exception {
        // Files.write makes no folders, so these writes pass only if the mod's start made
        // config/skinss/skins and capes in Alice's game dir.
        Files.write(run.resolve("Alice/config/skinss/skins/a.png"), TestImages.png(64, 64));
        Files.write(run.resolve("Alice/config/skinss/capes/anim.gif"), TestImages.gif(10, 10));
        alice.send("tab /sk");
        alice.expect("Tab: skinss");
    }

    @Test @Order(2)
    void skinIsSetAndSaved() throws Exception {
        alice.send("/skinss skin classic nope.png");
        alice.expect("\\[failure] File not found: nope.png");
        alice.send("/skinss skin slim a.png");
        alice.expect("Skin set: a.png \\(slim\\)");
        assertTrue(Files.readString(run.resolve("Alice/config/skinss.properties")).contains("skin=a.png"));
    }

    @Test @Order(3)
    void mixinDrawsTheSkinWithItsModel() throws Exception {
        draw(alice, "Alice", "Alice: texture=skinss:skin/\\w+\\[64x64] .* model=SLIM");
    }

    @Test @Order(4)
    void animatedCapeAdvances() throws Exception {
        alice.send("/skinss cape anim.gif");
        alice.expect("Cape set: anim.gif");
        // anim.gif has two 100 ms frames, so a line drawn 150 ms later must name another frame.
        String first = draw(alice, "Alice", ".* cape=skinss:cape_anim/\\w+_\\d\\[64x32] elytra=skinss:cape_anim/.*");
        Thread.sleep(150);
        assertNotEquals(first, draw(alice, "Alice", ".*"));
    }

    @Test @Order(5)
    void tabOffersTheFolderFiles() throws Exception {
        alice.send("tab /skinss skin slim ");
        alice.expect("Tab: a.png");
        alice.send("tab /skinss cape ");
        alice.expect("Tab: anim.gif");
    }

    @Test @Order(6)
    void lateJoinerGetsWhatIsStored() throws Exception {
        bob = client("Bob");
        // Bob joined after Alice chose both, so he can only draw them if the server kept them and
        // sent them on.
        draw(bob, "Alice", "Alice: texture=skinss:skin/\\w+\\[64x64] cape=skinss:cape_anim/\\w+\\[64x32] .* model=SLIM");
    }

    @Test @Order(7)
    void capeHostCapeIsShownAndAskedForOnceAMinute() throws Exception {
        String first = draw(alice, "Bob", "Bob: .* cape=skinss:cape_anim/\\w+\\[64x32] .*");
        // Alice has no file in the cape host's folder, so her lookup ends in 404.
        capeHost.expect("GET /api/capes/player/Alice\\?animated=true -> 404");
        draw(bob, "Alice", ".* cape=skinss:cape_anim/\\w+\\[64x32] .*");
        // Bob's requests so far must not grow over the next 650 ms of drawing; test 8 waits the
        // full minute before he is asked for again.
        long asked = capeHost.count("GET /api/capes/player/Bob");
        Thread.sleep(150);
        assertNotEquals(first, draw(alice, "Bob", ".*"));
        Thread.sleep(500);
        assertEquals(asked, capeHost.count("GET /api/capes/player/Bob"));
    }

    @Test @Order(8)
    void capeHostCapeStaysDrawnWhenAskedForAgain() throws Exception {
        Thread.sleep(60_000);
        long asked = capeHost.count("GET /api/capes/player/Bob");
        // Draws up to 50 times until a new request for Bob appears in the host's log, then checks
        // that his animated cape is still drawn after the reload.
        for (int i = 0; i < 50 && capeHost.count("GET /api/capes/player/Bob") == asked; i++) draw(alice, "Bob", ".*");
        Thread.sleep(500);
        draw(alice, "Bob", "Bob: .* cape=skinss:cape_anim/\\w+\\[64x32] .*");
    }

    @Test @Order(9)
    void removedCapeIsDroppedEverywhere() throws Exception {
        alice.send("/skinss remove cape");
        alice.expect("Cape removed!");
        draw(bob, "Alice", "Alice: texture=skinss:\\S+ cape=null .*");
        draw(alice, "Alice", "Alice: texture=skinss:\\S+ cape=null .*");
    }

    @Test @Order(10)
    void savedSkinIsReappliedAndUploadedOnJoining() throws Exception {
        // Forcible kills with waitFor let nothing shut down cleanly, so Bob can see Alice's slim
        // skin only from what was saved to disk.
        for (Proc p : List.of(alice, bob, server)) p.process.destroyForcibly().waitFor();
        server = server();
        alice = client("Alice");
        bob = client("Bob");
        draw(bob, "Alice", "Alice: texture=skinss:skin/\\w+\\[64x64] .* model=SLIM");
    }

    /** A program started as the README says */
    static final class Proc {
        final Process process;
        /**
         * Written by the reader thread and read by expect and count on the test thread, hence a
         * copy-on-write list.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        /**
         * Index of the first line expect has not checked; lines passed over by one expect are
         * never matched by a later one.
         */
        int next;

        Proc(String... mainAndArgs) throws IOException {
            // Each program gets the cape host address as a system property, and a class path of
            // the built classes plus the entries in target/classpath.txt.
            List<String> command = new ArrayList<>(List.of("java", "-Dskinss.capeHost=http://localhost:" + hostPort,
                    "-cp", "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim()));
            command.addAll(List.of(mainAndArgs));
            // stderr is merged into stdout so that log lines are matched too and a single reader
            // drains both.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add)).start();
        }

        void send(String line) throws IOException {
            process.getOutputStream().write((line + "\n").getBytes());
            process.getOutputStream().flush();
        }

        /** The next line that matches, within 20 s */
        String expect(String regex) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                while (next < lines.size()) if (lines.get(next++).matches(regex)) return lines.get(next - 1);
            }
            return fail("No line matching " + regex + " in " + lines);
        }

        long count(String prefix) { return lines.stream().filter(l -> l.startsWith(prefix)).count(); }
    }
}
