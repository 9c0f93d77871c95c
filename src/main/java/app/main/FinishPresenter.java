package app.main;

/**
 * Presenter for Finish task
 */
public interface FinishPresenter {

    /**
     * Check preference and close/finish current task.
     */
    void close();
}
