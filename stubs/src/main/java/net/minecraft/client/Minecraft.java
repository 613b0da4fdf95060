// Stand-in for Minecraft's client: the player, the hit target, the packs and resources, the game-thread task queue.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public HitResult hitResult;
    public final SoundEngine soundEngine = new SoundEngine();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private ResourceManager resourceManager = new ResourceManager(List.of());

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // 在游戏线程上执行下一个排队任务（最多等 30 秒）
    public void runNextTask() throws InterruptedException {
        Runnable task = tasks.poll(30, TimeUnit.SECONDS);
        if (task != null) task.run();
    }

    // F3+T：重新加载资源包，重建资源管理器，再运行所有客户端重载监听器
    public void reloadResourcePacks() {
        resourcePackRepository.reload();
        resourceManager = new ResourceManager(resourcePackRepository.getAvailablePacks());
        System.out.println("packs " + resourcePackRepository.getAvailablePacks().stream().map(pack -> pack.location().id()).toList());
        for (PreparableReloadListener listener : ResourceLoader.get(PackType.CLIENT_RESOURCES).getListeners()) {
            // This stub runs each listener to completion on the calling thread, with the barrier
            // passing values straight through. Minecraft instead prepares listeners on background
            // threads and holds them at the barrier until all are ready.
            listener.reload(new PreparableReloadListener.SharedState(), Runnable::run, CompletableFuture::completedFuture, Runnable::run).join();
        }
    }
}
