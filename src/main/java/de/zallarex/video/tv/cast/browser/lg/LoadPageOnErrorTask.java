/*
 * Posted to the UI thread by PageFetchTask when its fetch throws; it loads the fetched URL as an
 * ordinary browser page.
 */
package de.zallarex.video.tv.cast.browser.lg;

class LoadPageOnErrorTask
        implements Runnable {

    final PageFetchTask task;

    LoadPageOnErrorTask(PageFetchTask task) {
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
