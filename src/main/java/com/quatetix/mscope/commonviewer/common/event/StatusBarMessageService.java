/*
 * Holds the single status message currently shown and notifies listeners whenever it changes. Each
 * accepted post increments a generation counter. Unless the message is sticky or fatal, the post
 * also schedules a timer task, and that task clears the message only if no newer post has replaced
 * it in the meantime. destroy cancels the timer and resets the message to empty.
 */
package com.quatetix.mscope.commonviewer.common.event;

import viewer.display.ImageRendererBase;

import com.quatetix.mscope.common.util.ObjectUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StatusBarMessageService extends ImageRendererBase<MessageBus> implements MessageBus, EventBus {
    private final Timer timer;
    /**
     * Counts accepted posts. A clear task compares its own number against this one, so a stale
     * timer cannot erase a newer message.
     */
    private long generation = 0L;
    private Message message;

    public StatusBarMessageService() {
        timer = new Timer("StatusBarClearance#" + hashCode());
        message = Message.EMPTY;
    }

    @Override
    public void destroy() {
        try {
            timer.cancel();
            message = Message.EMPTY;
        } finally {
            super.destroy();
        }
    }

    public synchronized long post(Message message) {
        // Posting a message equal to the current one changes nothing and returns the current
        // generation. No listener is notified and no extra timer is started.
        if (ObjectUtils.equalsSafe(this.message, message)) {
            return generation;
        }

        final long newGeneration = ++generation;
        this.message = message;

        if (shouldAutoClear(message)) {
            try {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearIfCurrent(newGeneration);
                    }
                }, getAutoClearDelay(message));
            } catch (IllegalStateException e) {
                // timer already cancelled by destroy()
            }
        }

        notifyListeners(this);

        return newGeneration;
    }

    @Override
    public long postStickyInformation(String title, String detail) {
        return post(new Message(Message.Type.INFORMATION, title, detail, true));
    }

    @Override
    public long postInformation(String title, String detail) {
        return post(new Message(Message.Type.INFORMATION, title, detail));
    }

    @Override
    public long postError(String title, String detail) {
        return post(new Message(Message.Type.ERROR, title, detail));
    }

    public synchronized void clearIfCurrent(long expectedGeneration) {
        if (generation == expectedGeneration) {
            message = Message.EMPTY;
            notifyListeners(this);
        }
    }

    @Override
    public Message getMessage() {
        return message;
    }

    private static boolean shouldAutoClear(Message message) {
        return !message.isSticky() && message.getType() != Message.Type.FATAL;
    }

    private static long getAutoClearDelay(Message message) {
        switch (message.getType()) {
            case ERROR:
            case WARNING:
                // Errors and warnings stay for 60 seconds, and any other auto-cleared message
                // stays for 20 seconds. Example: postInformation at generation 4 makes the
                // generation 5 and schedules clearIfCurrent(5) after 20000 ms.
                return 60 * 1000;
            default:
                return 20 * 1000;
        }
    }
}
