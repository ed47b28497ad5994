/*
 * Runs a subclass's sqlExecution against the helper's writable database in the background, keeps
 * the result or the thrown error, and reports it to a CompletionCallback on the main thread.
 * Callers set params and a callback, then call start.
 */
package org.dratalia.mobile.sigmacore.sql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

public abstract class SqlTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private CompletionCallback<Result> callback;
    private Params[] params;
    private Result result;
    private Throwable error;
    private SQLiteOpenHelper helper;

    public SqlTask(SQLiteOpenHelper helper) {
        super();
        this.helper = helper;
    }

    /**
     * A non-null result goes to taskComplete; otherwise error is reported, and it is null if
     * sqlExecution returned null without throwing.
     */
    private void notifyCompletion() {
        if (result != null) {
            if (callback != null) {
                callback.taskComplete(this, result);
            }
            return;
        }
        if (callback != null) {
            callback.error(this, error);
        }
    }

    /**
     * After this, a task that runs records a NullPointerException as its error, because helper is
     * null.
     */
    public void closeHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * It is final so subclasses implement only sqlExecution. Exceptions are stored in error, and
     * null is returned, so they reach the callback instead of ending the background thread.
     */
    @Override
    @SafeVarargs
    protected final Result doInBackground(Params... params) {
        Result sqlExecution = null;
        try {
            sqlExecution = sqlExecution(helper.getWritableDatabase(), params);
        } catch (Throwable e) {
            error = e;
        }
        return sqlExecution;
    }

    public CompletionCallback<Result> getCallback() {
        return callback;
    }

    public Throwable getError() {
        return error;
    }

    public Result getResult() {
        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        this.result = result;
        notifyCompletion();
    }

    public void setCallback(CompletionCallback<Result> callback) {
        this.callback = callback;
    }

    protected void setError(Throwable error) {
        this.error = error;
    }

    public void setParams(Params... params) {
        this.params = params;
    }

    protected void setResult(Result result) {
        this.result = result;
    }

    protected abstract Result sqlExecution(SQLiteDatabase writableDatabase, Params... params);

    public void start() {
        // A task that already holds a result or error, or has finished, replays its outcome to the
        // current callback instead of executing again.
        if (result != null || error != null || getStatus() == Status.FINISHED) {
            notifyCompletion();
            return;
        }

        // AsyncTask runs an instance only once; calling start again while the task is still
        // running reaches execute, which throws IllegalStateException.
        this.execute(params);
    }

    public interface CompletionCallback<Result> {
        void error(SqlTask task, Throwable e);

        void taskComplete(SqlTask task, Result result);
    }
}
