/*
 * Runs the app interactively under Robolectric, as a device would. main starts the local server on
 * port 8765 and runs Session.run as a single JUnit test, so that Robolectric's runner provides the
 * Android environment. Session keeps its own back stack of activity controllers and launches the
 * first activity. It then reads one command per line from standard input, lets the main looper run
 * while following activities that start or finish, and prints the screen. Explicit intents become
 * new stack entries, while implicit ones are answered in answerOutside. Results travel back
 * through the request codes recorded at launch.
 */
package com.lorbeza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbeza.UserNotifications;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/**
 * The host that runs the app, as a device would: it starts the local server, launches the app
 * under Robolectric from SplashActivity (or the activity named as the first argument), reads
 * commands from standard input and prints what the screen shows after each one. Not a test.
 */
public class AppHost {

    public static void main(String[] args) {
        // The server is started before the session, so the first screen can reach it.
        LocalServer.start(8765);
        if (args.length > 0 && !args[0].isEmpty()) {
            // The name travels as a system property because JUnitCore constructs Session itself,
            // and run cannot take arguments.
            System.setProperty("host.activity", args[0]);
        }
        // Only the run method of Session is executed; an exception thrown out of run becomes a
        // failure that is printed with its trace.
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(f -> System.out.println("host error: " + f.getTrace()));
        // The exit status is 0 even when the session failed; failures appear only in the printed
        // output.
        System.exit(0);
    }

    /**
     * Fixes SDK 35 and a 411 by 891 dp screen. Native graphics mode lets view drawing in shot
     * produce rendered pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        /**
         * The platform's runtime-permission request action and its name and result extras; grant
         * answers with these, so the activity's permission callback receives both arrays.
         */
        private static final String PERMISSIONS_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
        private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

        /**
         * Controllers in launch order; the last entry is the screen on top. top, follow and close
         * all rely on this order.
         */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /**
         * Holds the request code of each activity started for a result, keyed by instance. close
         * uses it to return that activity's result to the entry below.
         */
        private final Map<Activity, Integer> requestCodes = new HashMap<>();
        /**
         * How many toasts have already been reported, so print announces only a newer one.
         */
        private int toastCount;
        /**
         * The notification list from the last print, compared against the current one to decide
         * whether to print again.
         */
        private List<Notification> notificationsShown = new ArrayList<>();

        @Test
        public void run() throws Exception {
            // Defaults to SplashActivity; a bare class name gets the package prefix from
            // className.
            String name = System.getProperty("host.activity", "SplashActivity");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(className(name)));
            // A request code of -1 means no result is expected back.
            launch(intent, -1);
            // Lets the first screen settle for about a second, following any activities it starts,
            // before the first print.
            settle(1);
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Ends on end of input or "quit"; blank lines are skipped without a settle or print.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                System.out.println("> " + line);
                // A failing command is printed and the loop continues, so a wrong id or a missing
                // dialog does not end the session.
                try {
                    command(line);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                // Every command, including a failing one, is followed by a one-second settle and a
                // fresh print.
                settle(1);
                print();
            }
        }

        private static String className(String name) {
            // For example, "LoginActivity" becomes "com.lorbeza.LoginActivity", while any name
            // containing a dot is used as given.
            return name.contains(".") ? name : "com.lorbeza." + name;
        }

        private void command(String line) throws Exception {
            // With a limit of 3, everything after the second word stays together, so "type
            // edtPhone 98 76" sets the text "98 76". A missing argument throws an index exception,
            // which run prints.
            String[] parts = line.split("\\s+", 3);
            switch (parts[0]) {
                // Does nothing itself; the settle and print after every command make this a plain
                // refresh.
                case "screen":
                    break;
                case "click":
                    find(parts[1]).performClick();
                    break;
                // "type id" with no text clears the field.
                case "type":
                    ((TextView) find(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                    break;
                case "item":
                    // "item id position" clicks the row at that adapter position.
                    clickItem(find(parts[1]), Integer.parseInt(parts[2]));
                    break;
                case "button":
                    // "button positive" or "button negative" presses that button on the latest
                    // dialog.
                    dialogButton(parts[1]);
                    break;
                case "back":
                    // Only calls the top activity's back handling; if it finishes, the next
                    // settle's follow closes it.
                    top().onBackPressed();
                    break;
                case "wait":
                    // Accepts fractions, for example "wait 2.5".
                    settle(Double.parseDouble(parts[1]));
                    break;
                case "shot":
                    shot(parts[1]);
                    break;
                case "push":
                    // Takes the raw text after the four-letter word instead of parts, because the
                    // three-way split would merge every pair after the first.
                    push(line.substring(4).trim());
                    break;
                case "tap":
                    tap();
                    break;
                case "token":
                    token();
                    break;
                case "start":
                    // Launches on top of the current stack with no request code.
                    launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(className(parts[1]))), -1);
                    break;
                case "net":
                    // Only the exact word "on" enables the network; anything else turns it off.
                    network(parts[1].equals("on"));
                    break;
                default:
                    System.out.println("unknown command: " + parts[0]);
            }
        }

        // ---- activities -------------------------------------------------------------------

        private Activity top() {
            // Throws on an empty stack; follow exits the process as soon as the stack empties, so
            // this cannot be reached afterwards.
            return stack.get(stack.size() - 1).get();
        }

        private void launch(Intent intent, int requestCode) throws Exception {
            // With CLEAR_TASK, every existing entry is marked finishing. The new activity is still
            // pushed, and the next pass of follow closes the old entries from the top down.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            if (!stack.isEmpty()) {
                // Pauses and stops the current top before the new activity is set up, matching the
                // platform's order.
                stack.get(stack.size() - 1).pause().stop();
            }
            // Only explicit intents get here: follow sends component-less intents elsewhere, and
            // callers build theirs with a class.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            // Plain starts arrive with -1, because the platform routes startActivity through a
            // request code of -1, so they record nothing.
            if (requestCode >= 0) {
                requestCodes.put(controller.get(), requestCode);
            }
            System.out.println("started " + type.getSimpleName());
        }

        /** Follows started activities and finished ones until nothing changes. */
        private void follow() throws Exception {
            // Repeats until a pass finds neither a started intent nor a finishing activity. Each
            // launch or close can cause more, as when a splash starts the next screen and then
            // finishes.
            boolean changed = true;
            while (changed) {
                changed = false;
                // Reads only the top activity's queue and takes one intent per pass.
                ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                if (next != null) {
                    changed = true;
                    if (next.intent.getComponent() != null) {
                        launch(next.intent, next.requestCode);
                    } else {
                        answerOutside(next);
                    }
                }
                // Scanning from the top down keeps lower indexes valid while entries are removed.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    Activity activity = stack.get(i).get();
                    if (activity.isFinishing()) {
                        changed = true;
                        close(i);
                    }
                }
                // When the last activity has finished, the host prints this and ends the process.
                if (stack.isEmpty()) {
                    System.out.println("app closed");
                    System.exit(0);
                }
            }
        }

        private void close(int index) {
            ActivityController<? extends Activity> controller = stack.remove(index);
            Activity finished = controller.get();
            controller.pause().stop().destroy();
            System.out.println("finished " + finished.getClass().getSimpleName());
            // Only when the removed entry was the top, and something lies below, is a result
            // delivered and the entry below resumed. For example, closing index 1 of [Main,
            // Picker] leaves size 1, so Main gets the result. Closing a lower entry leaves the top
            // alone.
            if (index > 0 && index == stack.size()) {
                Activity below = stack.get(index - 1).get();
                // The code is removed with the activity, so a result is delivered at most once.
                Integer code = requestCodes.remove(finished);
                if (code != null) {
                    ShadowActivity shadow = shadowOf(finished);
                    // Delivered before start and resume, in the same order the platform uses for
                    // onActivityResult and onResume.
                    callResult(below, code, shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.get(index - 1).start().resume();
            }
        }

        private void callResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Calls the activity's onActivityResult directly with these values.
            shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        }

        /**
         * The device's side of an implicit intent: the permission dialog allows, a gallery pick
         * answers with a picture the host makes; anything else (a share sheet, a browser, the
         * store) is printed.
         */
        private void answerOutside(ShadowActivity.IntentForResult next) throws Exception {
            Intent intent = next.intent;
            String action = intent.getAction();
            if (PERMISSIONS_REQUEST.equals(action)) {
                grant(next.intent);
            } else if (next.requestCode >= 0 && (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)
                    || Intent.ACTION_OPEN_DOCUMENT.equals(action))) {
                // A pick with a non-negative request code gets a fresh 400 by 300 solid PNG in the
                // cache folder; nanoTime keeps each picked file name distinct.
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + System.nanoTime() + ".png");
                Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(46, 125, 50));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("gallery: picked " + file.getName());
                // Implicit intents push nothing, so top is still the activity that asked for the
                // pick.
                callResult(top(), next.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } else {
                // For a chooser, the wrapped EXTRA_INTENT is printed instead of the chooser.
                // Nothing is answered, so the activity receives no result.
                Intent shown = Intent.ACTION_CHOOSER.equals(action) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                System.out.println("outside intent: " + shown + (shown != null && shown.getData() != null ? " data=" + shown.getDataString() : "")
                        + (shown != null && shown.getExtras() != null ? " extras=" + shown.getExtras() : ""));
            }
        }

        /** The device's permission dialog: the user allows, and the platform answers the request. */
        private void grant(Intent request) {
            String[] names = request.getStringArrayExtra(PERMISSIONS_NAMES);
            // Granting first makes checkSelfPermission report these names as granted below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                // Results are read back from the platform rather than assumed, so the array
                // matches the actual state.
                results[i] = RuntimeEnvironment.getApplication().checkSelfPermission(names[i]);
            }
            System.out.println("permissions granted: " + String.join(", ", names));
            // receiveResult matches this intent to the pending request, so the activity gets its
            // own request code with RESULT_OK and the name and result arrays.
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK,
                    new Intent().putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, results));
        }

        // ---- waiting -------------------------------------------------------------------------

        private void settle(double seconds) throws Exception {
            // Alternates a 50 ms advance of the looper clock with 50 ms of real sleep until the
            // wall-clock time has passed. The sleep lets replies from other threads arrive. The
            // do-while runs at least once, so settle(0) still takes one step. A settle(1) is
            // roughly ten rounds.
            long end = System.currentTimeMillis() + (long) (seconds * 1000);
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                follow();
                Thread.sleep(50);
            } while (System.currentTimeMillis() < end);
            // Runs whatever is already due without advancing the clock, then follows once more to
            // pick up anything it started.
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }

        // ---- views ---------------------------------------------------------------------------

        private View root() {
            // A showing dialog is searched and drawn in preference to the activity beneath it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog.getWindow().getDecorView();
            }
            return top().getWindow().getDecorView();
        }

        private View find(String idName) {
            Context context = top();
            // getIdentifier gives 0 for an unknown name; 0 skips both lookups and ends in the
            // exception below.
            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            View view = id == 0 ? null : root().findViewById(id);
            if (view == null && id != 0) {
                // Falls back to the activity when a dialog is showing but the view belongs to the
                // screen behind it.
                view = top().getWindow().getDecorView().findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view " + idName);
            }
            return view;
        }

        private void clickItem(View list, int position) {
            if (list instanceof RecyclerView) {
                RecyclerView recycler = (RecyclerView) list;
                // Scrolling and then idling lets the layout pass bind the row; an unbound row has
                // no holder.
                recycler.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    throw new IllegalArgumentException("no row " + position);
                }
                holder.itemView.performClick();
            } else if (list instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) list;
                // Calls the list's item-click handling with the child view, the position and its
                // adapter id.
                adapterView.performItemClick(adapterView.getChildAt(position), position, adapterView.getItemIdAtPosition(position));
            } else {
                throw new IllegalArgumentException("not a list");
            }
        }

        private void dialogButton(String which) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any word other than "positive" presses the negative button.
            int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
            } else if (dialog instanceof android.app.AlertDialog) {
                ((android.app.AlertDialog) dialog).getButton(button).performClick();
            } else {
                // Also reached when no dialog has been shown; run prints the exception.
                throw new IllegalStateException("no alert dialog");
            }
        }

        private void shot(String path) throws Exception {
            View view = top().getWindow().getDecorView();
            // Sizes are at least 1 by 1, since a bitmap cannot be created with a zero dimension
            // before layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            View dialog = root();
            // root differs from the activity's decor view only while a dialog is showing. That
            // case is drawn as a darkened screen with the dialog on top.
            if (dialog != view) {
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                // Centres the dialog. For example, a 1080-wide screen and a 900-wide dialog shift
                // it right by 90.
                canvas.translate((view.getWidth() - dialog.getWidth()) / 2f, (view.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shot " + path + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        // ---- the device ----------------------------------------------------------------------

        private void push(String pairs) {
            // Parses pairs such as "title=Big_sale body=Today_only id=7". Underscores become
            // spaces in title and body, because the input is split on whitespace. Words without
            // "=" are skipped.
            Map<String, String> data = new HashMap<>();
            String title = null;
            String body = null;
            for (String pair : pairs.split("\\s+")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1).replace('_', ' ');
                if (key.equals("title")) {
                    title = value;
                } else if (key.equals("body")) {
                    body = value;
                } else {
                    // Data values keep their underscores, unchanged from the input.
                    data.put(key, pair.substring(eq + 1));
                }
            }
            // Android replaces a reused PendingIntent's extras under FLAG_UPDATE_CURRENT; Robolectric merges them.
            ShadowPendingIntent.reset();
            // Each push uses a new service instance, created and handed a message as if it had
            // just arrived.
            UserNotifications service = Robolectric.buildService(UserNotifications.class).create().get();
            service.onMessageReceived(new RemoteMessage(title, body, data));
        }

        /** Opens the newest notification's content intent, as a tap on it would. */
        private void tap() throws Exception {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> notifications = shadowOf(manager).getAllNotifications();
            // The last entry of the list is taken as the newest.
            Notification newest = notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
            if (newest == null || newest.contentIntent == null) {
                throw new IllegalStateException("no notification to open");
            }
            for (Intent intent : shadowOf(newest.contentIntent).getSavedIntents()) {
                // Each intent saved in the content intent is copied and launched on the stack,
                // with no request code.
                launch(new Intent(intent), -1);
            }
        }

        /** The push service hands the messaging service a new device token. */
        private void token() {
            // A random UUID with its dashes removed, leaving 32 hexadecimal characters.
            String token = UUID.randomUUID().toString().replace("-", "");
            System.out.println("new token: " + token);
            // Hands the token to the app's messaging service, as the push service would.
            Robolectric.buildService(UserNotifications.class).create().get().onNewToken(token);
        }

        private void network(boolean on) {
            ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports a Wi-Fi network as either connected or disconnected.
            NetworkInfo info = on
                    ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
            shadowOf(manager).setActiveNetworkInfo(info);
            System.out.println("network " + (on ? "on" : "off"));
        }

        // ---- printing ------------------------------------------------------------------------

        private void print() {
            Activity activity = top();
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            // Only a toast shown since the last print is reported, and only the latest one.
            if (ShadowToast.shownToastCount() > toastCount) {
                toastCount = ShadowToast.shownToastCount();
                Toast toast = ShadowToast.getLatestToast();
                // The text is null for toasts with a custom view; in that case all text inside its
                // view is joined.
                String text = ShadowToast.getTextOfLatestToast();
                if (text == null && toast != null && toast.getView() != null) {
                    text = texts(toast.getView());
                }
                System.out.println("toast: " + text);
            }
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> notifications = shadowOf(manager).getAllNotifications();
            // A notification posted again under the same id replaces the old one: compare the objects, not the count.
            if (!notifications.equals(notificationsShown)) {
                notificationsShown = notifications;
                for (Notification n : notifications) {
                    // The first saved intent is printed as the target's short class name and
                    // extras.
                    Intent target = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                    System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                            + (target == null ? "" : " -> " + target.getComponent().getShortClassName() + " " + target.getExtras()));
                }
            }
            // The dialog is listed first; the activity's views are still printed beneath it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                views(dialog.getWindow().getDecorView(), "  ");
            }
            views(activity.getWindow().getDecorView(), "  ");
            System.out.flush();
        }

        private String texts(View view) {
            // Depth-first join of the text of every TextView, separated by spaces and trimmed.
            StringBuilder out = new StringBuilder();
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append(' ');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
            return out.toString().trim();
        }

        private void views(View view, String indent) {
            // A view that is not visible is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Only views with an id are printed, except the content frame. Views without an id
            // still have their children visited, and children share the same indent, so the
            // listing is flat.
            if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
                StringBuilder line = new StringBuilder(indent);
                try {
                    // Ids without a resource entry name throw here, and the number is printed
                    // instead.
                    line.append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Exception e) {
                    line.append(view.getId());
                }
                line.append(" ").append(view.getClass().getSimpleName());
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    // Newlines are shown as " / " so each view stays on one output line.
                    line.append(" \"").append(((TextView) view).getText().toString().replace("\n", " / ")).append('"');
                }
                if (view instanceof TextView && ((TextView) view).getError() != null) {
                    line.append(" error=\"").append(((TextView) view).getError()).append('"');
                }
                if (view instanceof CompoundButton) {
                    line.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
                }
                if (!view.isEnabled()) {
                    line.append(" [disabled]");
                }
                if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                    line.append(" rows=").append(((RecyclerView) view).getAdapter().getItemCount());
                }
                if (view.getContentDescription() != null) {
                    line.append(" (").append(view.getContentDescription()).append(')');
                }
                System.out.println(line);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    views(group.getChildAt(i), indent);
                }
            }
        }
    }
}
