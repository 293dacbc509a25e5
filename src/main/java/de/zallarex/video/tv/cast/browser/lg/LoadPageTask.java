/*
 * Posted to the UI thread by PageFetchTask for an HTML or XHTML response when updateUi is set; it
 * loads that URL as a page.
 */
package de.zallarex.video.tv.cast.browser.lg;

class LoadPageTask
        implements Runnable {

    final PageFetchTask task;

    LoadPageTask(PageFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        MainActivity.urlInput.setText(task.thread.url);
        task.thread.mainActivity.navigate(
             false,
             true,
             false);
    }
}
