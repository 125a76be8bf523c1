/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the tree. It holds
 * no data itself, so a reference kept in a static field reads the tree of the running process.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, -1);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(childPath);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
        return Tasks.forResult(null);
    }

    /** Runs the handler on the main Looper against the current data, then writes its result. */
    public void runTransaction(final Transaction.Handler handler) {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.post(new Runnable() {
            @Override
            public void run() {
                Transaction.Result result = handler.doTransaction(new MutableData(database.read(path)));
                database.write(path, result.data.value);
                handler.onComplete(null, true, new DataSnapshot(database.read(path)));
            }
        });
    }
}
