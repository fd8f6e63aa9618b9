/*
 * Lets a thread block until a download task reaches an end state. As a status listener, it records
 * Stopped, Canceled, Error or Finished and wakes the waiting threads, and it ignores Started and
 * Pending. The constructor accepts a status that is already final, so waiting on such a task
 * returns at once.
 */
package com.belsanex.ganga.http;

public class DownloadTaskFuture implements IDownloadTaskStatusListener, IFuture<DownloadTaskStatus> {

    private DownloadTaskStatus status;
    private Object lock = new Object();

    public DownloadTaskFuture(DownloadTaskStatus status) {
        if (status == DownloadTaskStatus.Stopped ||
                status == DownloadTaskStatus.Canceled ||
                status == DownloadTaskStatus.Error ||
                status == DownloadTaskStatus.Finished) {
            this.status = status;
        }
    }

    @Override
    public DownloadTaskStatus waitForComplete() {
        synchronized (lock) {
            try {
                while (status == null) {
                    // The loop guards against spurious wakeups. An interrupt restores the thread's
                    // interrupt flag and returns whatever status is set, which may still be null.
                    lock.wait();
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        return status;
    }

    @Override
    public void onDownloadTaskStatusChanged(
            IDownloadTask task,
            DownloadTaskStatus status,
            Object eventInfo) {
        synchronized (lock) {
            if (status == DownloadTaskStatus.Stopped ||
                    status == DownloadTaskStatus.Canceled ||
                    status == DownloadTaskStatus.Error ||
                    status == DownloadTaskStatus.Finished) {
                this.status = status;
                lock.notifyAll();
            }
        }
    }

}
