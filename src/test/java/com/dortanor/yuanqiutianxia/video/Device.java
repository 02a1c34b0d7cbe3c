package com.dortanor.yuanqiutianxia.video;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.VrecFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of the composer tests: its gallery (a MediaStore provider over files in external storage), two cameras,
 * and the two upload services, bound for real. Activities started along the way are driven with {@link #next}.
 */
public class Device {

    /**
     * The provider reads these statically because Robolectric builds it itself. setUp clears them,
     * and rows come back in list order with no sorting.
     */
    static final List<String> images = new ArrayList<>();
    static final List<String> videos = new ArrayList<>();
    /**
     * These are the controllers of activities opened by start. tearDown destroys them and recreate
     * finds its activity here, so an activity built any other way is not tracked.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** MediaStore's content provider: the gallery's files, newest first. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Values are positional, so the projection must name the path column, then the bucket
            // name, then (for videos only) a duration, which is always 5000. Selection, args and
            // sortOrder are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A uri whose path contains "/video/" lists videos; every other uri lists images.
            boolean video = uri.getPath().contains("/video/");
            for (String path : video ? videos : images) {
                cursor.addRow(video ? new Object[]{path, "Camera", 5000L} : new Object[]{path, "Camera"});
            }
            return cursor;
        }

        /** MediaStore.scanFile (the framework calls it for a camera intent's file:// output): the file's uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The gallery is read-only: no type, and inserts, deletes and updates change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Backend, a logged-in user 3, an empty gallery, a back and a front camera with a flash, the upload services. */
    static void setUp() {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.login(app, "3");
        images.clear();
        videos.clear();
        started.clear();
        // "media" is MediaStore's authority, so gallery queries reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Without a mounted state, external storage reads as unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Destroys the activities the test started, so their fragments stop observing the upload service. */
    static void tearDown() {
        for (ActivityController<?> c : started) {
            // An activity the test already destroyed is not driven through pause and stop again.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Work posted while destroying runs now, not during the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file of the given size in external storage (its bytes copied from a real PNG when png). */
    static String file(String name, long size, boolean png) throws Exception {
        // Files with the same name overwrite each other.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        // size is ignored for a PNG, so the file has the copied PNG's length.
        if (png) {
            Files.copy(new File("stubs/backend/files/cover.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            // This truncates or extends to exactly size bytes, for example 300000 for a 300 KB
            // video; the content is zeros.
            raf.setLength(size);
            raf.close();
        }
        return f.getAbsolutePath();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        // Main-thread work posted by the lifecycle, such as service binding, runs before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The activity made anew from its saved state, as when the phone turns (the test's controller keeps it). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> c : started) {
            if (c.get() == activity) {
                c.recreate();
                shadowOf(Looper.getMainLooper()).idle();
                // The instance is new; the caller must drop the old reference.
                return (T) c.get();
            }
        }
        throw new AssertionError("not started: " + activity);
    }

    /** The row at an adapter position of a list, laid out if it was not yet. */
    static View row(View root, int listId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // Adapter updates posted to the main thread reach the list first.
        shadowOf(Looper.getMainLooper()).idle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // An unlaid-out list has no view holders. A 1080x4000 px layout binds the rows that
            // fit; a position beyond them still has none.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(View root, int listId) {
        // This is the adapter's item count, laid out or not.
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Only top-level fragments and one level of VrecFragment's children are searched, and the
        // first match wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            for (Fragment page : f instanceof VrecFragment ? f.getChildFragmentManager().getFragments() : Collections.<Fragment>emptyList()) {
                if (cls.isInstance(page)) {   // the 微拍 tab's feeds are its own pages
                    return cls.cast(page);
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The device is in Beijing: a GPS fix whose city the Geocoder names 北京市. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Any coordinates give the same single address; max is ignored.
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    static void inBeijing() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The time is now, so the fix is no older than the test.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the activity that from asked for last (it must be of class cls). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Reading the intent consumes it, so each next needs a fresh start by from.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
        }
        return start(cls, intent);
    }
}
