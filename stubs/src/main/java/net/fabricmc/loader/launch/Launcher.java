// Stand-in for Fabric Loader's launcher: applies each mod's mixins with the real Mixin library, starts the client and runs actions.
package net.fabricmc.loader.launch;

import com.bd0518.clangor.ResourcePackExporter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class Launcher {
    private static IMixinTransformer transformer;
    private static final ClassLoader GAME_LOADER = new GameClassLoader(Launcher.class.getClassLoader());

    // 用法：--gameDir DIR [动作 ...]；没有动作时从标准输入逐行读取
    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !args[0].equals("--gameDir")) {
            System.err.println("usage: Launcher --gameDir DIR [hold ID | swing | mine | attack KIND | use | swing-using | reload | export] ...");
            System.exit(2);
        }
        Set<String> mods = new LinkedHashSet<>();
        List<String> entrypoints = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod.get("id").getAsString());
                JsonObject modEntrypoints = mod.getAsJsonObject("entrypoints");
                if (modEntrypoints != null && modEntrypoints.has("client")) modEntrypoints.getAsJsonArray("client").forEach(e -> entrypoints.add(e.getAsString()));
                if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> mixinConfigs.add(e.getAsString()));
            }
        }
        MixinBootstrap.init();
        mixinConfigs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Thread.currentThread().setContextClassLoader(GAME_LOADER);
        GAME_LOADER.loadClass(Game.class.getName()).getMethod("run", Path.class, Set.class, List.class, List.class)
                .invoke(null, Path.of(args[1]), mods, entrypoints, Arrays.asList(args).subList(2, args.length));
    }

    private static byte[] readClass(String name) throws IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // 游戏这一侧：在游戏类加载器中运行，经过 Mixin 变换的类都在这里
    public static class Game {
        public static void run(Path gameDir, Set<String> mods, List<String> entrypoints, List<String> args) throws Exception {
            // FabricLoader is built here from the game dir and mod ids, whereas in Fabric Loader
            // it is an interface obtained through FabricLoader.getInstance().
            new FabricLoader(gameDir, mods);
            for (String mod : mods) {
                InputStream lang = Game.class.getClassLoader().getResourceAsStream("assets/" + mod + "/lang/en_us.json");
                if (lang == null) continue;
                try (Reader reader = new InputStreamReader(lang, StandardCharsets.UTF_8)) {
                    Component.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
            for (String entrypoint : entrypoints) {
                ((ClientModInitializer) Class.forName(entrypoint, true, Game.class.getClassLoader()).getConstructor().newInstance()).onInitializeClient();
            }
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.reloadResourcePacks();
            // This LocalPlayer takes no arguments and is assigned directly. Minecraft's
            // constructor needs the client, level, connection and more.
            LocalPlayer player = minecraft.player = new LocalPlayer();
            Inventory inventory = player.getInventory();
            player.tick();

            Iterator<String> actions = !args.isEmpty() ? args.iterator()
                    : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines()
                    .flatMap(line -> Arrays.stream(line.trim().split("\\s+"))).filter(word -> !word.isEmpty()).iterator();
            while (actions.hasNext()) {
                String action = actions.next();
                String argument = action.equals("hold") || action.equals("attack") ? actions.next() : "";
                System.out.println("> " + (action + " " + argument).trim());
                switch (action) {
                    case "hold" -> {
                        int slot = (inventory.getSelectedSlot() + 1) % 9;
                        // The item is built from the id alone, with no registry lookup. In
                        // Minecraft, items are registered once and constructed from properties,
                        // not an id.
                        inventory.setItem(slot, new ItemStack(new Item(Identifier.parse(argument))));
                        inventory.setSelectedSlot(slot);
                    }
                    case "swing" -> swing(minecraft, player, HitResult.Type.MISS);
                    case "mine" -> swing(minecraft, player, HitResult.Type.BLOCK);
                    case "attack" -> {
                        swing(minecraft, player, HitResult.Type.ENTITY);
                        player.playSound(SoundEvent.createVariableRangeEvent(Identifier.parse("entity.player.attack." + argument)), 1.0F, 1.0F);
                    }
                    case "use" -> {
                        player.startUsingItem(InteractionHand.MAIN_HAND);
                        player.stopUsingItem();
                    }
                    case "swing-using" -> {
                        player.startUsingItem(InteractionHand.MAIN_HAND);
                        swing(minecraft, player, HitResult.Type.MISS);
                        player.stopUsingItem();
                    }
                    case "reload" -> minecraft.reloadResourcePacks();
                    case "export" -> {
                        ResourcePackExporter.exportAsync(() -> System.out.println("export complete"));
                        minecraft.runNextTask();
                    }
                    default -> throw new IllegalArgumentException("unknown action: " + action);
                }
                player.tick();
            }
        }

        private static void swing(Minecraft minecraft, LocalPlayer player, HitResult.Type target) {
            // HitResult is abstract in Minecraft, with block and entity subclasses. This stub
            // builds one from its type alone.
            minecraft.hitResult = new HitResult(target);
            player.swing(InteractionHand.MAIN_HAND, false);
        }
    }

    // 定义游戏类并把每个类的字节交给 Mixin 变换器
    static class GameClassLoader extends ClassLoader {
        GameClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("net.minecraft.") && !name.startsWith("net.fabricmc.") && !name.startsWith("com.bd0518.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                byte[] bytes;
                try {
                    bytes = readClass(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                return defineClass(name, bytes, 0, bytes.length);
            }
        }
    }

    public static class MixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        @Override
        public String getName() {
            return "Clangor stand-in host";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
            super.offer(internal);
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return Launcher.class.getClassLoader().getResourceAsStream(name);
        }

        @Override
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return findClass(name, true);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, GAME_LOADER);
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, Launcher.class.getClassLoader());
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
            byte[] bytes = readClass(name.replace('/', '.'));
            if (bytes == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, readerFlags);
            return node;
        }
    }

    public static class GlobalProperties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {
        }

        private final Map<IPropertyKey, Object> properties = new HashMap<>();

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) properties.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            properties.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) properties.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = properties.get(key);
            return value != null ? value.toString() : defaultValue;
        }
    }
}
