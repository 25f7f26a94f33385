/*
 * Drives the MyEasySpawn plug-in end to end through StandInServer. Each test types console lines
 * through run, which clears the captured standard output first and returns what was printed while
 * those lines ran, trimmed. Before each test a fresh server is built on a JUnit temporary folder,
 * the plug-in is loaded from the test class path, and alice joins as an op and bob as a plain
 * player. After each test the server is stopped and System.out is put back. Player messages and
 * where replies both go to standard output, so assertions compare exact "[name] message" text, §
 * colour codes included. The plug-in's config.yml and database sit under plugins/MyEasySpawn in
 * that folder, which dataFile and editConfig reach directly.
 */
package mirinor.myEasySpawnCore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server, loaded by its plugin.yml, and types the console's
 * lines: alice is an op, bob is not.
 */
class MyEasySpawnCoreTest {
    /**
     * A new folder for each test, so no config or database carries over between tests. Within one
     * test, a stop followed by a start reuses it, which the restart test relies on.
     */
    @TempDir
    File folder;
    /**
     * Kept so stop can put the real standard output back.
     */
    private final PrintStream standardOutput = System.out;
    /**
     * Collects every line the server prints; run empties it before each batch.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Swapped before the server is built so enable-time output is captured too. UTF-8 here
        // matches the decoding in run, so the § sign survives the round trip.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        // The constructor also points the static Bukkit accessor at this server, so a second start
        // replaces the first.
        server = new StandInServer(folder);
        // Uses the test's own class loader, so plugin.yml and the bundled config.yml come from the
        // test class path.
        server.loadPlugin(getClass().getClassLoader());
        // alice, an op, passes every permission check in this server; bob passes none.
        run("join alice op", "join bob");
    }

    @AfterEach
    void stop() {
        // Disabling the plug-in here is what the first test expects to close the database.
        server.stop();
        System.setOut(standardOutput);
    }

    /** What the server printed while carrying out these console lines. */
    private String run(String... lines) {
        // Drops earlier output, such as the join lines, so only these lines' messages are
        // returned.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        // trim removes the trailing line break of the last println. A single message therefore
        // compares exactly, while several stay joined by line breaks.
        return output.toString(StandardCharsets.UTF_8).trim();
    }

    private String where(String player) {
        // Prints "NAME is at WORLD X Y Z YAW PITCH" using Java's number formatting, so 7 reads as
        // 7.0.
        return run("where " + player);
    }

    private Path dataFile(String name) {
        // The plug-in's data folder is named after plugin.yml's name, so this path relies on that
        // name being MyEasySpawn.
        return folder.toPath().resolve("plugins/MyEasySpawn/" + name);
    }

    private void editConfig(String from, String to) throws IOException {
        // A plain text replace on the file: if from is not found, the file is left unchanged and
        // only a later assertion fails.
        Files.writeString(dataFile("config.yml"), Files.readString(dataFile("config.yml")).replace(from, to));
    }

    @Test
    void startWritesTheConfigAndDatabaseEveryCommandAnswersAndStopClosesTheDatabase() throws Exception {
        // saveDefaultConfig must have copied the bundled file byte for byte.
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(dataFile("config.yml")));
        }
        assertTrue(Files.exists(dataFile("MyEasySpawnDatabase.db")));
        // Every command must answer alice first, be known to the server and not throw.
        for (String command : List.of("myeasyspawn help", "spawn", "back", "home", "sethome", "tpto bob", "tpaccept")) {
            String told = run("alice /" + command);
            assertTrue(told.startsWith("[alice] ") && !told.contains("Unknown command") && !told.contains("internal error"), told);
        }
        // Clearing the output keeps only what the shutdown prints.
        output.reset();
        server.stop();
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("[MyEasySpawn] Database successfully closed"));
    }

    @Test
    void spawnLandsOnTheSavedSpotAlsoAfterARestart() throws Exception {
        // The move also sets yaw 90 and pitch 45, so setspawn must keep the facing as well as the
        // position.
        run("move alice world_nether 1.5 70 -3.25 90 45", "alice /myeasyspawn setspawn", "move alice world 0 0 0", "alice /spawn");
        assertEquals("alice is at world_nether 1.5 70.0 -3.25 90.0 45.0", where("alice"));
        // Stopping and starting again on the same folder shows the spawn is read back from disk,
        // not only kept in memory.
        stop();
        start();
        run("alice /spawn");
        assertEquals("alice is at world_nether 1.5 70.0 -3.25 90.0 45.0", where("alice"));
    }

    @Test
    void homeLandsWhereSetHomeWasTyped() {
        run("move bob world 7 65 -2", "bob /sethome", "move bob world 0 0 0", "bob /home");
        assertEquals("bob is at world 7.0 65.0 -2.0 0.0 0.0", where("bob"));
    }

    @Test
    void backReturnsToWhereThePlayerWasBeforeAPluginTeleportTheServersTpOrDeath() {
        // setspawn stores alice's join spot, world 0 64 0. The /spawn teleport then records 1 2 3
        // as her back location, and /back returns her there, even though back has a cooldown.
        run("alice /myeasyspawn setspawn", "move alice world 1 2 3", "alice /spawn", "alice /back");
        assertEquals("alice is at world 1.0 2.0 3.0 0.0 0.0", where("alice"));
        // A server tp, fired with cause COMMAND, records the origin too, so 1 2 3 is stored again.
        run("tp alice world_nether 9 9 9", "alice /back");
        assertEquals("alice is at world 1.0 2.0 3.0 0.0 0.0", where("alice"));
        // The death records 4 5 6; walking afterwards changes nothing, so /back goes to the death
        // spot.
        run("move alice world 4 5 6", "die alice", "move alice world 0 0 0", "alice /back");
        assertEquals("alice is at world 4.0 5.0 6.0 0.0 0.0", where("alice"));
    }

    @Test
    void teleportMessageIsSentInItsColourOnPluginAndCommandTeleports() {
        run("alice /myeasyspawn setspawn");
        // The default colour is GOLD, written §6.
        assertEquals("[alice] §6You have been teleported", run("alice /spawn"));
        run("alice /myeasyspawn config teleport_message_color AQUA");
        // After the colour is set to AQUA (§b), the server's own tp also sends the message.
        assertEquals("[alice] §bYou have been teleported", run("tp alice world 1 1 1"));
    }

    @Test
    void anEmptyTeleportMessageSendsNothing() throws IOException {
        // The YAML '' gives an empty message; the features call makes the plug-in read the edited
        // file.
        editConfig("teleportMessage: You have been teleported", "teleportMessage: ''");
        run("alice /myeasyspawn features");
        assertEquals("", run("tp alice world 1 1 1"));
    }

    @Test
    void tpToAsksTheTargetAndTpAcceptMovesTheRequesterOrRefusesWithTheWords() {
        run("move alice world 5 60 5");
        // The request message goes to alice, the target, with the requester's name in yellow.
        assertTrue(run("bob /tpto alice").contains("[alice] §ebob§f wants to teleport to your location, use §a/tpaccept"));
        run("alice /tpaccept");
        assertEquals("bob is at world 5.0 60.0 5.0 0.0 0.0", where("bob"));
        // Accepting uses up the request, so a second accept finds none.
        assertEquals("[alice] §cNobody wants to teleport to you", run("alice /tpaccept"));
        run("move bob world 0 0 0", "bob /tpto alice");
        // Words after /tpaccept are the refusal reason, sent back to bob, who stays put.
        assertTrue(run("alice /tpaccept not now").contains("[bob] §ealice§c has refused your teleportation request : not now"));
        assertEquals("bob is at world 0.0 0.0 0.0 0.0 0.0", where("bob"));
    }

    @Test
    void tpToCompletesOnlineNamesMatchingThePrefix() {
        // Matching ignores case, so the prefix AL finds alice.
        assertEquals("[bob] completions: [alice]", run("tab bob /tpto AL"));
    }

    @Test
    void helpListsTheSubcommands() {
        assertTrue(run("alice /myeasyspawn help").contains("features <feature_name> <on|off>§r : toggles a feature on or off"));
    }

    @Test
    void featuresListsAndTogglesASavedFeatureThatStopsItsCommand() throws IOException {
        assertTrue(run("alice /myeasyspawn features").contains("- Home : §aon"));
        // The toggle must also be written to config.yml, as home: false.
        assertEquals("[alice] Home feature is now §coff", run("alice /myeasyspawn features home off"));
        assertTrue(Files.readString(dataFile("config.yml")).contains("home: false"));
        assertEquals("[bob] §cThe home feature is currently disabled", run("bob /home"));
    }

    @Test
    void cooldownsListsAndSetsOneCommandOrAll() {
        // The bundled default for back is 10 seconds.
        assertTrue(run("alice /myeasyspawn cooldowns").contains("- Back : §e10 seconds"));
        assertTrue(run("alice /myeasyspawn cooldowns back 30", "alice /myeasyspawn cooldowns").contains("- Back : §e30 seconds"));
        // all sets the same value on each of the four commands.
        String all = run("alice /myeasyspawn cooldowns all 7", "alice /myeasyspawn cooldowns");
        for (String name : List.of("Spawn", "Home", "Back", "TpTo")) {
            assertTrue(all.contains("- " + name + " : §e7 seconds"), all);
        }
    }

    @Test
    void configSetsTheTeleportMessageItsColourAndTheBackMode() throws IOException {
        // The message is the rest of the arguments joined by spaces, shown in the current colour,
        // GOLD.
        assertEquals("[alice] Teleport_message is now : §6Welcome back", run("alice /myeasyspawn config teleport_message Welcome back"));
        assertEquals("[alice] Teleport_message is now : §cWelcome back", run("alice /myeasyspawn config teleport_message_color RED"));
        // Colour names are read ignoring case.
        assertEquals("[alice] Teleport_message is now : §bWelcome back", run("alice /myeasyspawn config teleport_message_color aqua"));
        // An unknown colour is refused and the previous one, AQUA, stays, as the next line shows.
        assertEquals("[alice] §cUnknown color purple, use a color name such as GOLD", run("alice /myeasyspawn config teleport_message_color purple"));
        assertEquals("[alice] §bWelcome back", run("tp alice world 1 1 1"));
        assertEquals("[alice] Current back_mode is §etp_only", run("alice /myeasyspawn config back_mode tp_only"));
        assertTrue(Files.readString(dataFile("config.yml")).contains("back_mode: tp_only"));
    }

    @Test
    void myEasySpawnCompletesSubcommandsAndTheirArguments() {
        assertEquals("[alice] completions: [features]", run("tab alice /myeasyspawn FE"));
        // The trailing space leaves an empty last argument (args features, spawn, ""), so the next
        // value is offered.
        assertEquals("[alice] completions: [on, off]", run("tab alice /myeasyspawn features spawn "));
        assertEquals("[alice] completions: [all]", run("tab alice /myeasyspawn cooldowns a"));
        assertEquals("[alice] completions: [DARK_PURPLE]", run("tab alice /myeasyspawn config teleport_message_color DARK_P"));
        assertEquals("[alice] completions: [tp_only]", run("tab alice /myeasyspawn config back_mode t"));
        // setspawn takes no arguments, so nothing is offered.
        assertEquals("[alice] completions: []", run("tab alice /myeasyspawn setspawn "));
    }

    @Test
    void aConfigChangeOnDiskIsPickedUpByTheNextMyEasySpawnCall() throws IOException {
        assertTrue(run("alice /myeasyspawn features").contains("- Spawn : §aon"));
        // Editing the file directly, with no command, is enough for the next /myeasyspawn call to
        // see it.
        editConfig("spawn: true", "spawn: false");
        assertTrue(run("alice /myeasyspawn features").contains("- Spawn : §coff"));
        assertEquals("[alice] §cThe spawn feature is currently disabled", run("alice /spawn"));
    }

    @Test
    void cooldownsRefuseASecondUseUnlessBypassedHomeAndBackShareOneTimerAndTpAcceptChecksTheRequester() {
        // carol joins without op. bob's first /home, with every cooldown at 100, starts his timer.
        run("join carol", "alice /myeasyspawn cooldowns all 100", "bob /sethome", "bob /home");
        // The remaining time may tick down by a second before the check, so 100.0 and 99.0 are
        // both accepted.
        assertTrue(run("bob /home").matches("\\[bob] §cYou are currently in cooldown for this command, please wait (100|99)\\.0 seconds"));
        // bob never used /back, yet he is refused, because home and back share one timer.
        assertTrue(run("bob /back").contains("[bob] §cYou are currently in cooldown"));
        run("alice /sethome", "alice /home");
        // alice, an op, gets a second /home at once.
        assertEquals("[alice] §6You have been teleported", run("alice /home"));
        run("bob /tpto carol");
        // The refusal concerns bob, the requester, not carol, who has used nothing.
        assertTrue(run("carol /tpaccept").contains("[carol] §cThe player you want to teleport is currently in cooldown"));
    }

    @Test
    void backModeAndTheBackFlagDecideWhatIsRecordedAndWalkingRecordsNothing() {
        String none = "§cYou have no current back location set";
        // A zero cooldown lets /back repeat freely, and the move records nothing.
        run("alice /myeasyspawn cooldowns all 0", "move bob world 1 1 1");
        assertEquals("[bob] " + none, run("bob /back"));
        // In tp_only mode the death is not recorded.
        run("alice /myeasyspawn config back_mode tp_only", "die bob");
        assertEquals("[bob] " + none, run("bob /back"));
        // The tp records bob's origin, 1 1 1, and /back returns him there.
        run("tp bob world 2 2 2", "bob /back");
        assertEquals("bob is at world 1.0 1.0 1.0 0.0 0.0", where("bob"));
        // In death_only mode a teleport is not recorded for the new player carol.
        run("alice /myeasyspawn config back_mode death_only", "join carol", "tp carol world 2 2 2");
        assertEquals("[carol] " + none, run("carol /back"));
        // carol dies at 2 2 2, which is recorded, so /back returns her there despite the walk.
        run("die carol", "move carol world 0 0 0", "carol /back");
        assertEquals("carol is at world 2.0 2.0 2.0 0.0 0.0", where("carol"));
        // With back switched off, neither dave's death nor his tp is recorded, even in mode both.
        // The feature is switched on again so that /back can run and report nothing set.
        run("alice /myeasyspawn config back_mode both", "alice /myeasyspawn features back off", "join dave", "die dave",
                "tp dave world 3 3 3", "alice /myeasyspawn features back on");
        assertEquals("[dave] " + none, run("dave /back"));
    }

    @Test
    void missingSpawnHomeRequestOrTargetIsReported() {
        // The op is told how to set the spawn; bob, next, is told to ask an admin.
        assertTrue(run("alice /spawn").contains("execute §o/myeasyspawn setspawn"));
        assertTrue(run("bob /spawn").contains("contact a server admin"));
        run("alice /sethome");
        // alice's home does not serve bob: homes are kept per player.
        assertTrue(run("bob /home").contains("You haven't set your home"));
        assertEquals("[bob] §cNobody wants to teleport to you", run("bob /tpaccept"));
        assertEquals("[bob] §cTarget player isn't currently online", run("bob /tpto ghost"));
        // With no target, two messages come back: the error and then the usage line.
        assertEquals("[bob] §cPlease select the player you want to teleport to\n[bob] /tpto <player>", run("bob /tpto"));
    }

    @Test
    void theConsoleNonOpsAndDisabledFeaturesAreRefused() {
        for (String command : List.of("spawn", "home", "sethome", "back", "tpto alice", "tpaccept", "myeasyspawn setspawn")) {
            // The console is refused on every player-only command, setspawn included.
            assertTrue(run("/" + command).startsWith("[console] §cThis command can only be executed by"), command);
        }
        // This is the server's own permission refusal, so plugin.yml gives /myeasyspawn a
        // permission, which bob lacks.
        assertEquals("[bob] §cYou do not have permission to perform this command", run("bob /myeasyspawn help"));
        for (String feature : List.of("spawn", "home", "back", "tpto")) {
            run("alice /myeasyspawn features " + feature + " off");
        }
        for (String command : List.of("spawn", "home", "sethome", "back", "tpto alice", "tpaccept")) {
            assertTrue(run("bob /" + command).contains("currently disabled"), command);
        }
    }

    @Test
    void myEasySpawnRejectsInvalidUse() {
        String usage = "[alice] Type /myeasyspawn help to see every subcommand";
        // With no subcommand, only the pointer to help is sent.
        assertEquals(usage, run("alice /myeasyspawn"));
        assertEquals("[alice] §cInvalid use, try /myeasyspawn help\n" + usage, run("alice /myeasyspawn fly"));
        assertTrue(run("alice /myeasyspawn features spawn maybe").contains("Invalid use, provide a valid feature name"));
        assertTrue(run("alice /myeasyspawn features fly on").contains("Invalid use, provide a valid feature name"));
        assertTrue(run("alice /myeasyspawn cooldowns fly 5").contains("Invalid use, provide a valid feature name (spawn / home / back / tpto / all)"));
        // A negative cooldown is stored as 0.
        assertEquals("[alice] Spawn command cooldown is now §e0 seconds", run("alice /myeasyspawn cooldowns spawn -5"));
        // A value that is not a number gets the same refusal as a bad name.
        assertTrue(run("alice /myeasyspawn cooldowns spawn ten").startsWith("[alice] §cInvalid use, provide a valid feature name"));
        assertTrue(run("alice /myeasyspawn config").contains("Incorrect use"));
        assertTrue(run("alice /myeasyspawn config colour").contains("Incorrect use"));
    }
}
