/*
 * Runs the init request on its own thread and repeats it until the server returns a non-FAIL
 * result, then applies the returned config and records the outcome in the owner's initState and in
 * preferences. Between attempts it blocks on the owner's initQueue, so getInitResult can cut a
 * wait short by offering to that queue.
 */
package com.fm.openinstall.core;

import com.fm.openinstall.model.InitState;
import com.fm.openinstall.net.ResultCode;
import com.fm.openinstall.net.TaskCallback;
import com.fm.openinstall.net.TaskResult;
import com.fm.openinstall.util.Prefs;

import java.util.concurrent.TimeUnit;

class InitTask implements Runnable{
    final OpenInstallManager owner;
    InitTask(OpenInstallManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Counts consecutive failed attempts and picks the back-off delay.
        int retrySeq = 0;
        while (true) {
            TaskCallback callback = owner.newTaskCallback();
            // A fresh callback is built for each attempt, and the common params are re-read each
            // time, so a changed install id is sent on retry.
            TaskResult result = callback.execute(owner.buildUrl("init"), owner.getCommonParams(owner.context),owner.getLaunchParams(owner.context));

            if (result.getCode() != ResultCode.FAIL) {
                owner.applyConfig(result.getConfig());

                if (result.getCode() == ResultCode.SUCCESS) {
                    Prefs.putString(owner.context, "FM_init_data", result.getData());
                    owner.initState = InitState.SUCCESS;
                } else if (result.getCode() == ResultCode.ERROR) {
                    Prefs.putString(owner.context, "FM_init_msg", result.getMessage());
                    owner.initState = InitState.ERROR;
                } else if (result.getCode() == ResultCode.FAIL) {
                    Prefs.putString(owner.context, "FM_init_msg", result.getMessage());
                    owner.initState = InitState.FAIL;
                }
                Prefs.putString(owner.context, "FM_init_state", owner.initState.getValue());
                // The loop ends only here; FAIL results never leave it.
                break;
            } else {
                int retrySleep = 0;
                // Back-off: retrySeq 0–2 waits 1 s, 3–7 waits 3 s, and 8 and up waits 5 s, so the
                // ninth consecutive failure and every later one retries every 5 s.
                if (retrySeq < 3) {
                    retrySleep = 1000;
                } else if (retrySeq < 8) {
                    retrySleep = 3000;
                } else {
                    retrySleep = 5000;
                }
                try {
                    // a waiting caller offers to the queue, which wakes this retry early
                    Object o = owner.initQueue.poll(retrySleep, TimeUnit.MILLISECONDS);
                    // A wake-up resets the count; after the increment below it is 1, so the next
                    // wait is back to 1 s.
                    if (o != null) {
                        retrySeq = 0;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop retries anyway.
                    e.printStackTrace();
                }
                retrySeq++;
            }
        }
    }
}
