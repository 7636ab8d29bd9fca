/*
 * Calls pieces bundled with the app directly, the way their callers do. One test passes null, a
 * local a_2.a_3 and a Binder of its own to a_2.a_3.a, then drives the returned object's private
 * methods by reflection. Other tests cover a uid and package check, SoftKeyboardListener's
 * registry, JsonParser.parseCategories appending to an existing list, and EventBus delivery
 * through Otto's @Subscribe. The tests share no state beyond the Robolectric application.
 */
package com.jalrovex.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.Process;

import com.google.android.gms.a.a_2;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelPaging;
import com.jalrovex.redesign.utility.EventBus;
import com.jalrovex.redesign.utility.JsonParser;
import com.jalrovex.redesign.utility.SoftKeyboardListener;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The library pieces that the app carries, called as their callers would call them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest extends TestSupport {
    /**
     * The interface token that the test's Binder enforces; Parcel.enforceInterface throws a
     * SecurityException if the request was written with any other token.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    @Test
    public void binderInterfaceGivesLocalObjectOrAProxyThatRethrowsRemoteExceptions() throws Exception {
        assertNull(a_2.a_3.a(null));
        a_2.a_3 local = new a_2.a_3();
        // Passing a local object must return that same object instead of wrapping it.
        assertSame(local, a_2.a_3.a(local));

        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                // Transaction code 1 replies with no exception and 42; any other code writes an
                // exception into the reply.
                if (code == 1) {
                    reply.writeNoException();
                    reply.writeInt(42);
                } else {
                    reply.writeException(new IllegalStateException("remote failed"));
                }
                return true;
            }
        };
        // A plain Binder must come back wrapped in a_2.a_3.a_4, and that wrapper must hand back
        // the same binder.
        a_2 proxy = a_2.a_3.a(remote);
        assertTrue(proxy instanceof a_2.a_3.a_4);
        assertSame(remote, proxy.asBinder());
        Class<?> base = com.google.android.gms.b.a.a_2.class;
        // The base class's private methods are reached by reflection: the parcel that d returns is
        // sent through a with the transaction code.
        Method call = base.getDeclaredMethod("a", int.class, Parcel.class);
        Method request = base.getDeclaredMethod("d");
        call.setAccessible(true);
        request.setAccessible(true);
        // Code 1 returns a reply whose first int is 42.
        assertEquals(42, ((Parcel) call.invoke(proxy, 1, request.invoke(proxy))).readInt());
        try {
            call.invoke(proxy, 2, request.invoke(proxy));
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("remote failed", e.getCause().getMessage());
        }
    }

    @Test
    public void packageCheckAcceptsOnlyThisAppsOwnPackageForItsUid() {
        Context context = RuntimeEnvironment.getApplication();
        com.google.android.gms.common.a.a_2 check = new com.google.android.gms.common.a.a_2(context);
        // The test's own uid must pass with its own package name and fail with another package's
        // name.
        assertTrue(check.a(Process.myUid(), context.getPackageName()));
        assertFalse(check.a(Process.myUid(), "com.whatsapp"));
    }

    @Test
    public void softKeyboardListenerReportsFirstLayoutUntilUnregistered() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final List<Boolean> first = new ArrayList<>(), gone = new ArrayList<>();
        // The first listener is registered twice, the second is removed before any layout, and the
        // third is registered only to be dropped by removeAll.
        SoftKeyboardListener.OnVisibilityChangedListener observer = first::add, removed = gone::add, cleared = gone::add;
        SoftKeyboardListener.register(activity, observer);
        SoftKeyboardListener.register(activity, observer);
        SoftKeyboardListener.register(activity, removed);
        SoftKeyboardListener.unregister(removed);
        layout(activity);
        layout(activity);
        // Two layouts after two registrations still produce a single false, so the double
        // registration and the repeated layout each add nothing.
        assertEquals(List.of(false), first);

        SoftKeyboardListener.register(activity, cleared);
        // removeAll also drops listeners added afterwards as cleared, so neither list grows after
        // the next layout.
        SoftKeyboardListener.removeAll();
        layout(activity);
        assertEquals(List.of(false), first);
        assertTrue(gone.isEmpty());
    }

    private static void layout(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void parseCategoriesAppendsWithThumbnailPath() throws Exception {
        ArrayList<ModelCategory> list = new ArrayList<>();
        list.add(new ModelCategory(2));
        // org.json accepts unquoted keys and single quotes. The thumbnail path is built as
        // folder_path + "50pc/" + name, for example "img/cat/" and "a.jpg" give
        // "img/cat/50pc/a.jpg". New categories are appended after the one already in the list.
        JsonParser.parseCategories(new JSONArray("[{id:'7',name:'Love',image:{folder_path:'img/cat/',name:'a.jpg'}}]"), list);
        assertEquals(2, list.size());
        assertEquals("7", list.get(1).id);
        assertEquals("Love", list.get(1).name);
        assertEquals("img/cat/50pc/a.jpg", list.get(1).imageUrl);
        try {
            // The second entry lacks a name, so parsing throws. The first entry was already
            // appended, so the list keeps it and ends with 3 items: nothing is rolled back.
            JsonParser.parseCategories(new JSONArray("[{id:'8',name:'Sad',image:{folder_path:'x/',name:'b'}},{id:'9'}]"), list);
            fail();
        } catch (JSONException e) {
            assertEquals(3, list.size());
        }
    }

    @Test
    public void eventBusDeliversPostsToRegisteredObjectsOnly() {
        final List<EventBus.BusEvent> got = new ArrayList<>();
        Object subscriber = new Object() {
            // Otto finds the handler by its @Subscribe annotation and the type of its single
            // parameter.
            @Subscribe
            public void on(EventBus.BusEvent event) {
                got.add(event);
            }
        };
        ModelPaging paging = new ModelPaging();
        EventBus.register(subscriber);
        EventBus.post("latest", paging);
        // A post after unregister reaches no one. The event that was delivered carries the same
        // key and the same ModelPaging instance that was posted.
        EventBus.unregister(subscriber);
        EventBus.post("latest", paging);
        assertEquals(1, got.size());
        assertEquals("latest", got.get(0).key);
        assertSame(paging, got.get(0).value);
    }
}
