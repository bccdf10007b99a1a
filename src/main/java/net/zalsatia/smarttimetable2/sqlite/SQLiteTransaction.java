/*
 * Pairs a SQLiteDatabase transaction with a Lock that the caller acquires; the constructor neither
 * takes the lock nor starts the transaction. Call beginTransaction() first, then exactly one of
 * commit() or rollback(), since both end the transaction and release the lock.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.Lock;

import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.model.Transaction;

public class SQLiteTransaction implements Transaction {

    private SQLiteDatabase database;
    private Lock lock;
    /**
     * Only commit() sets this, so it stays false after a rollback.
     */
    private boolean committed;

    public SQLiteTransaction(SQLiteDatabase database, Lock lock) {
        this.database = database;
        this.lock = lock;
        committed = false;
    }

    public void beginTransaction() throws StorageException {
        database.beginTransaction();
    }

    @Override
    public void commit() throws StorageException {
        // Marking the transaction successful before endTransaction is what makes SQLite keep the
        // changes.
        database.setTransactionSuccessful();
        database.endTransaction();
        lock.unlock();
        committed = true;
    }

    @Override
    public void rollback() throws StorageException {
        // Ending without setTransactionSuccessful discards every change made since
        // beginTransaction.
        database.endTransaction();
        lock.unlock();
    }

    @Override
    public boolean isCommitted() {
        return committed;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
