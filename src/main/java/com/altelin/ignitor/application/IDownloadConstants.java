/*
 * Declares intent action strings for starting and stopping the download and execution queues, both
 * at once, single tasks and services, plus a book-info update and a download-finished event.
 */
package com.altelin.ignitor.application;

public interface IDownloadConstants {

    /**
     * A broadcast matches a receiver's filter only when the action strings are exactly equal, so
     * sender and receiver must both use the same constant.
     */
    public static final String DOWNLOAD_BOOK_INFO = "com.altelin.books.info.updated";

    // Intent Filter Constants
    public static final String STOP_DOWNLOAD_QUEUE = "com.schand.mystudygear.com.altelin.stop.download.queue";
    public static final String START_DOWNLOAD_QUEUE = "com.schand.mystudygear.com.altelin.start.download.queue";
    public static final String START_EXECUTION_QUEUE = "com.schand.mystudygear.com.altelin.start.execution.queue";
    public static final String STOP_EXECUTION_QUEUE = "com.schand.mystudygear.com.altelin.stop.execution.queue";

    /**
     * Combined actions, next to the per-queue actions above.
     */
    public static final String STOP_BOTH = "com.schand.mystudygear.com.altelin.stop.both";
    public static final String START_BOTH = "com.schand.mystudygear.com.altelin.start.both";
    public static final String STOP_DOWNLOAD = "com.schand.mystudygear.com.altelin.stop.download";
    public static final String START_DOWNLOAD = "com.schand.mystudygear.com.altelin.start.download";
    public static final String STOP_EXECUTION = "com.schand.mystudygear.com.altelin.stop.execution";
    public static final String START_EXECUTION = "com.schand.mystudygear.com.altelin.start.execution";

    /**
     * Service-level actions, kept apart from the queue-level actions above.
     */
    public static final String STOP_DOWNLOAD_SERVICE = "com.schand.mystudygear.com.altelin.stop.download.service";
    public static final String START_DOWNLOAD_SERVICE = "com.schand.mystudygear.com.altelin.start.download.service";
    public static final String START_EXECUTION_SERVICE = "com.schand.mystudygear.com.altelin.start.execution.service";
    public static final String STOP_EXECUTION_SERVICE = "com.schand.mystudygear.com.altelin.stop.execution.service";
    /**
     * Event action, alongside DOWNLOAD_BOOK_INFO at the top.
     */
    public static final String DOWNLOAD_EVENT = "com.altelin.download.finished";

}
