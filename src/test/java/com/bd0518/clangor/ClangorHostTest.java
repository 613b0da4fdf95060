/*
 * Runs the mod in a second JVM on this test's class path, with main class
 * net.fabricmc.loader.launch.Launcher and a temporary game folder, and checks what that process
 * prints. Each test first lays out config and sound files with file and sounds. It then passes
 * action words either as program arguments (run) or over standard input (start). Most checks go
 * through transcript, which keeps the echoed actions and the played sounds in order. Sound event
 * ids follow the folder path with slashes turned into dots, so swing/katana plays
 * clangor:swing.katana.
 */
package com.bd0518.clangor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// 在替身宿主中启动模组（真实 Mixin），断言它打印的声音和聊天行
class ClangorHostTest {
    /**
     * An instance field, so JUnit gives each test method its own empty folder and files never
     * carry over between tests.
     */
    @TempDir
    Path game;

    /**
     * Resolves the path against the game folder and creates any missing parent folders. It then
     * writes the text, replacing an existing file, and returns the written path.
     */
    private Path file(String path, String content) throws Exception {
        Path file = game.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    /**
     * An empty a.ogg is enough, since the tests only depend on the file existing with that
     * extension. For example "swing/katana" creates
     * config/clangor/assets/clangor/sounds/swing/katana/a.ogg.
     */
    private void sounds(String... folders) throws Exception {
        for (String folder : folders) file("config/clangor/assets/clangor/sounds/" + folder + "/a.ogg", "");
    }

    /**
     * Uses the running JVM's own java binary and class path, so the child sees the same compiled
     * classes. The actions go after --gameDir. Standard error is merged into standard output, so
     * failures show up in the assertion message.
     */
    private Process start(String... actions) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launcher", "--gameDir", game.toString()));
        command.addAll(List.of(actions));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private String run(String... actions) throws Exception {
        Process process = start(actions);
        // The child also reads actions from standard input until it ends, as the reload test
        // shows, so closing it lets the process finish after its argument actions.
        process.getOutputStream().close();
        // Reading all output before waitFor keeps the child from stalling on a full pipe. The text
        // doubles as the failure message if the exit code is not 0.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    // 只保留动作行和声音行
    private static List<String> transcript(String out) {
        // The echoed "> " action lines show which action produced each sound. Lines such as "packs
        // ..." and "chat ..." are dropped.
        return out.lines().filter(line -> line.startsWith("> ") || line.startsWith("sound ")).toList();
    }

    @Test
    void startLoadsConfigAndRegistersReloadListener() throws Exception {
        file("config/clangor_config.json", "{\"weaponMappings\": {\"mymod:blade\": {\"category\": \"katana\"}}}");
        sounds("swing/katana");
        String out = run("hold", "mymod:blade", "swing");
        assertTrue(out.contains("Pre-scan completed."), out);
        // The config maps mymod:blade to the katana category, so swinging it plays the
        // swing/katana folder's event.
        assertEquals(List.of("> hold mymod:blade", "> swing", "sound clangor:swing.katana"), transcript(out));
    }

    @Test
    void builtinPackIsOfferedUnlessTurnedOff() throws Exception {
        // With no config file, the pack is offered under the id clangor_external and its
        // pack.mcmeta is written.
        assertTrue(run().contains("packs [clangor_external]"));
        assertTrue(Files.exists(game.resolve("config/clangor/pack.mcmeta")));

        // Deleting pack.mcmeta first lets the last assertion show that the disabled run does not
        // write it again.
        Files.delete(game.resolve("config/clangor/pack.mcmeta"));
        file("config/clangor_config.json", "{\"builtinPackEnabled\": false}");
        sounds("swing/sword/diamond");
        String out = run("hold", "minecraft:diamond_sword", "swing");
        assertTrue(out.contains("packs []"), out);
        // With the pack turned off, the diamond swing plays nothing even though its folder exists.
        assertEquals(List.of("> hold minecraft:diamond_sword", "> swing"), transcript(out));
        assertFalse(Files.exists(game.resolve("config/clangor/pack.mcmeta")));
    }

    @Test
    void scanWritesOneEventPerFolderOfOggFiles() throws Exception {
        sounds("swing/sword/diamond", "hit/axe/crit");
        file("config/clangor/assets/clangor/sounds/swing/sword/diamond/b.ogg", "");
        file("config/clangor/assets/clangor/sounds/select/sword/notes.txt", "");
        file("config/clangor/assets/clangor/sounds.json", "{\"old.event\": {\"sounds\": []}}");
        run();
        // Two files in one folder become two entries of one event, in name order. The folder
        // holding only notes.txt gives no event, and the old.event key from the earlier
        // sounds.json is gone. Keys appear sorted, so hit comes before swing. Whitespace is
        // stripped before comparing.
        assertEquals("{\"hit.axe.crit\":{\"sounds\":[\"clangor:hit/axe/crit/a\"]},"
                + "\"swing.sword.diamond\":{\"sounds\":[\"clangor:swing/sword/diamond/a\",\"clangor:swing/sword/diamond/b\"]}}",
                Files.readString(game.resolve("config/clangor/assets/clangor/sounds.json")).replaceAll("\\s", ""));
    }

    @Test
    void reloadRereadsConfigAndPacksAndClearsTheFolderCache() throws Exception {
        Process process = start();
        PrintWriter in = new PrintWriter(process.getOutputStream(), true);
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        in.println("hold minecraft:diamond_sword\nswing\nmine");
        List<String> lines = new ArrayList<>();
        // Reads until the echo of "mine", so the first three actions are known to have run before
        // any sound file exists. If the child exits first, readLine gives null and the equals call
        // throws.
        for (String line = out.readLine(); !line.equals("> mine"); line = out.readLine()) lines.add(line);

        sounds("swing/sword/diamond", "swing/katana");
        // Written in upper case to show that the category KATANA still reaches the lower-case
        // katana folder after the reload.
        file("config/clangor_config.json", "{\"weaponMappings\": {\"mymod:blade\": {\"category\": \"KATANA\"}}}");
        file("config/clangor/assets/clangor/weapon_mappings/mappings.json", "{\"mymod:club\": {\"category\": \"katana\"}}");
        // The first swing after reload plays the diamond sound, although the same swing before it
        // was silent. This shows the folders are looked up again.
        in.println("reload\nswing\nhold mymod:blade\nswing\nhold mymod:club\nswing");
        // Closing input ends the child's read loop, so out.lines() reaches the end of output and
        // waitFor returns.
        in.close();
        out.lines().forEach(lines::add);
        assertEquals(0, process.waitFor());
        assertEquals(List.of("> hold minecraft:diamond_sword", "> swing", "> reload", "> swing", "sound clangor:swing.sword.diamond",
                "> hold mymod:blade", "> swing", "sound clangor:swing.katana", "> hold mymod:club", "> swing", "sound clangor:swing.katana"),
                transcript(String.join("\n", lines)));
    }

    @Test
    void swingPlaysMaterialThenGeneralThenPureActionAndSkipsTheRest() throws Exception {
        file("config/clangor_config.json", "{\"blacklist\": [\"minecraft:golden_sword\"]}");
        sounds("swing/sword/diamond", "swing/sword/general", "swing/trident", "swing/empty_hand");
        String out = run("swing", "hold", "minecraft:diamond_sword", "swing", "mine", "swing-using", "hold", "minecraft:iron_sword", "swing",
                "hold", "minecraft:trident", "swing", "hold", "minecraft:golden_sword", "swing", "hold", "minecraft:dirt", "swing");
        // Traced: the empty hand plays empty_hand. The diamond sword finds its material folder.
        // mine and swing-using play nothing. The iron sword has no iron folder and falls back to
        // sword/general. The trident plays its own folder. The blacklisted golden sword is silent,
        // and dirt has no category.
        assertEquals(List.of("> swing", "sound clangor:swing.empty_hand", "> hold minecraft:diamond_sword", "> swing", "sound clangor:swing.sword.diamond",
                "> mine", "> swing-using", "> hold minecraft:iron_sword", "> swing", "sound clangor:swing.sword.general",
                "> hold minecraft:trident", "> swing", "sound clangor:swing.trident", "> hold minecraft:golden_sword", "> swing",
                "> hold minecraft:dirt", "> swing"), transcript(out));
    }

    @Test
    void mappingsAndBlacklistsFollowTheirPrecedence() throws Exception {
        file("config/clangor_config.json", "{\"weaponMappings\": {\"mymod:a\": {\"category\": \"trident\"}}, \"blacklist\": [\"mymod:a\", \"mymod:b\"]}");
        file("config/clangor/assets/clangor/weapon_mappings/mappings.json", "{\"mymod:b\": {\"category\": \"trident\"}, \"mymod:c\": {\"category\": \"trident\"}}");
        file("config/clangor/assets/clangor/weapon_mappings/blacklist.json", "[\"mymod:a\", \"mymod:c\", \"mymod:d_trident\"]");
        sounds("swing/trident");
        String out = run("hold", "mymod:a", "swing", "hold", "mymod:b", "swing", "hold", "mymod:c", "swing", "hold", "mymod:d_trident", "swing");
        // Traced: mymod:a plays because the config mapping wins over both blacklists. mymod:b is
        // silent because the config blacklist wins over the pack mapping. mymod:c plays because
        // the pack mapping wins over the pack blacklist. mymod:d_trident is silent because the
        // pack blacklist stops the match on its trident suffix.
        assertEquals(List.of("> hold mymod:a", "> swing", "sound clangor:swing.trident", "> hold mymod:b", "> swing",
                "> hold mymod:c", "> swing", "sound clangor:swing.trident", "> hold mymod:d_trident", "> swing"), transcript(out));
    }

    @Test
    void hitSoundReplacesVanillaOnlyWhenItExists() throws Exception {
        sounds("hit/sword/crit");
        String out = run("hold", "minecraft:diamond_sword", "attack", "crit", "attack", "strong");
        // A crit finds hit/sword/crit and plays it instead of the vanilla sound. A strong attack
        // has no such folder, so the vanilla minecraft:entity.player.attack.strong still plays.
        assertEquals(List.of("> hold minecraft:diamond_sword", "> attack crit", "sound clangor:hit.sword.crit",
                "> attack strong", "sound minecraft:entity.player.attack.strong"), transcript(out));
    }

    @Test
    void selectingASlotWithAnItemPlaysItsSelectSound() throws Exception {
        sounds("select/sword");
        // Selecting dirt plays nothing, since it has no category folder.
        assertEquals(List.of("> hold minecraft:diamond_sword", "sound clangor:select.sword", "> hold minecraft:dirt"),
                transcript(run("hold", "minecraft:diamond_sword", "hold", "minecraft:dirt")));
    }

    @Test
    void usingAnItemPlaysItsChargeSound() throws Exception {
        sounds("use/bow/charge");
        assertEquals(List.of("> hold minecraft:bow", "> use", "sound clangor:use.bow.charge"), transcript(run("hold", "minecraft:bow", "use")));
    }

    @Test
    void exportZipsTheFoldersWithReadmeAndMappings() throws Exception {
        sounds("swing/sword/diamond");
        // A leftover zip inside config/clangor must not end up in the export, as the entry list
        // below confirms.
        file("config/clangor/old.zip", "");
        file("config/clangor_config.json", "{\"weaponMappings\": {\"mymod:blade\": {\"category\": \"katana\"}}}");
        String out = run("export");
        Path zip;
        try (var files = Files.list(game.resolve("resourcepacks"))) {
            // Assumes the export left exactly one file in resourcepacks and takes it.
            zip = files.findFirst().orElseThrow();
        }
        assertTrue(out.contains("chat Sound pack exported: " + zip.getFileName() + " [OpenFile[path=" + zip.getParent() + "]]"), out);
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            List<String> entries = zipFile.stream().map(entry -> entry.getName()).sorted().toList();
            // The config mapping is exported as weapon_mappings/mappings.json, and no config file
            // or old.zip entry is included.
            assertEquals(List.of("README.txt", "assets/clangor/sounds.json", "assets/clangor/sounds/swing/sword/diamond/a.ogg",
                    "assets/clangor/weapon_mappings/mappings.json", "pack.mcmeta"), entries);
        }

        // Reverse order deletes the deepest paths first, so each folder is already empty when it
        // is removed.
        Files.walk(game.resolve("resourcepacks")).sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        // A plain file named resourcepacks stands where the export needs a folder. Export then
        // fails and reports it in chat, while the process still exits 0, since run asserts that.
        file("resourcepacks", "not a folder");
        assertTrue(run("export").contains("chat Sound pack export failed."));
    }
}
