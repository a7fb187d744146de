// Stand-in for Minecraft's BlockableEventLoop (host): a side's main thread, running the work handed to it.
package net.minecraft.util.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class BlockableEventLoop implements Executor {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued work on the calling thread until the program ends */
    public void runLoop() {
        while (true) {
            try { tasks.take().run(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
