package tools.kart.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VaultTest
{
    /**
     * The gallery a picker answers from: content://gallery/NAME/ID is the file ID, shown as NAME. Its
     * bytes are served through the shadow resolver.
     */
    public static class Gallery extends ContentProvider
    {
        static File dir;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getPathSegments().get(0)});
            return cursor;
        }

        public int delete(Uri uri, String selection, String[] args)
        {
            return new File(dir, uri.getLastPathSegment()).delete() ? 1 : 0;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The phone's own picker's provider: content://docs/document/NAME is the file NAME. As a
     * DocumentsProvider does, it refuses the resolver's delete and takes removal only through
     * DocumentsContract's call, here only when deletable (DocumentsProvider itself can't serve the
     * shadow resolver's pre-O query).
     */
    public static class Docs extends Gallery
    {
        static boolean deletable;

        public int delete(Uri uri, String selection, String[] args)
        {
            throw new UnsupportedOperationException("Delete not supported");
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
            return cursor;
        }

        public Bundle call(String method, String arg, Bundle extras)
        {
            if (!method.equals("android:deleteDocument") || !deletable)
            {
                throw new UnsupportedOperationException("Delete not supported");
            }
            new File(dir, DocumentsContract.getDocumentId((Uri) extras.getParcelable(DocumentsContract.EXTRA_URI))).delete();
            return null;
        }
    }

    MainActivity activity;
    PhotoVaultFragment fragment;

    @Before
    public void setUp()
    {
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Gallery.dir = new File(this.activity.getCacheDir(), "gallery");
        Gallery.dir.mkdirs();
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        ProviderInfo docs = new ProviderInfo();
        docs.authority = "docs";
        docs.packageName = this.activity.getPackageName();
        docs.name = Docs.class.getName();
        Robolectric.buildContentProvider(Docs.class).create(docs);
        shadowOf(this.activity.getPackageManager()).addOrUpdateProvider(docs);
        shadowOf(this.activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(docs.packageName, docs.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    void openDrawerItem(int position, String title)
    {
        ((ListView) this.activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        this.fragment = (PhotoVaultFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(title, this.activity.getSupportActionBar().getTitle());
    }

    Uri galleryFile(String name, String id, String content) throws Exception
    {
        Files.write(new File(Gallery.dir, id).toPath(), content.getBytes());
        Uri uri = Uri.parse("content://gallery/" + name + "/" + id);
        shadowOf(this.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        return uri;
    }

    /** Taps add and answers the picker with uri, or cancels it when uri is null. */
    void pick(String type, Uri uri)
    {
        this.fragment.getView().findViewById(R.id.vault_add).performClick();
        IntentForResult request = shadowOf(this.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals(type, request.intent.getType());
        shadowOf(this.activity).receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    GridView grid()
    {
        return (GridView) this.fragment.getView().findViewById(R.id.vault_grid);
    }

    /** The picture in view, through Glide's cross-fade from a placeholder (a GlideBitmapDrawable, squared or not). */
    static Drawable picture(ImageView view)
    {
        Drawable drawable = view.getDrawable();
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    /** Waits up to five seconds for Glide to put a picture in view (ThemeTest's promo grid too). */
    public static void assertGlideLoaded(ImageView view) throws InterruptedException
    {
        for (int wait = 0; wait < 250 && !(picture(view) instanceof GlideDrawable); wait++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(picture(view) instanceof GlideDrawable);
    }

    HashSet<String> contents(File dir) throws Exception
    {
        HashSet<String> set = new HashSet<>();
        for (File file : dir.listFiles())
        {
            set.add(new String(Files.readAllBytes(file.toPath())));
        }
        return set;
    }

    /** Restores the grid's first file and checks it moved from the vault to publicDir. */
    void restoreFirst(String publicDir) throws Exception
    {
        File hidden = (File) grid().getItemAtPosition(0);
        String content = new String(Files.readAllBytes(hidden.toPath()));
        grid().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File restored = new File(Environment.getExternalStoragePublicDirectory(publicDir), hidden.getName());
        assertEquals(content, new String(Files.readAllBytes(restored.toPath())));
        assertFalse(hidden.exists());
    }

    @Test
    public void hidesTwoPhotosOfOneNameAndRestoresOne() throws Exception
    {
        openDrawerItem(2, "Photo Vault");
        assertEquals(View.VISIBLE, this.fragment.getView().findViewById(R.id.vault_empty).getVisibility());
        pick("image/*", galleryFile("a.jpg", "1", "photo 1"));
        pick("image/*", galleryFile("a.jpg", "2", "photo 2"));

        File vault = this.activity.getDir("photo_vault", Context.MODE_PRIVATE);
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(View.GONE, this.fragment.getView().findViewById(R.id.vault_empty).getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("photo 1", "photo 2")), contents(vault));
        assertTrue(new File(vault, "a.jpg").exists());
        assertEquals(0, Gallery.dir.listFiles().length);
        assertEquals(2, grid().getChildCount());
        for (int i = 0; i < 2; i++)
        {
            assertGlideLoaded((ImageView) grid().getChildAt(i));
        }

        restoreFirst(Environment.DIRECTORY_PICTURES);
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(1, vault.listFiles().length);
    }

    @Test
    public void hidesAndRestoresAVideo() throws Exception
    {
        openDrawerItem(3, "Video Vault");
        pick("video/*", galleryFile("clip.mp4", "3", "video 3"));

        File vault = this.activity.getDir("video_vault", Context.MODE_PRIVATE);
        assertEquals(1, grid().getAdapter().getCount());
        assertTrue(new File(vault, "clip.mp4").exists());
        assertEquals(0, Gallery.dir.listFiles().length);

        restoreFirst(Environment.DIRECTORY_MOVIES);
        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, this.fragment.getView().findViewById(R.id.vault_empty).getVisibility());
    }

    /** Puts content in the picker's folder as name and gives its document link. */
    Uri document(String name, String content) throws Exception
    {
        Files.write(new File(Gallery.dir, name).toPath(), content.getBytes());
        Uri uri = DocumentsContract.buildDocumentUri("docs", name);
        shadowOf(this.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        return uri;
    }

    @Test
    public void hidesPhotosPickedAsDocumentAndAsFileLinks() throws Exception
    {
        Docs.deletable = true;
        openDrawerItem(2, "Photo Vault");
        pick("image/*", document("b.jpg", "photo b"));
        File c = new File(Gallery.dir, "c.jpg");
        Files.write(c.toPath(), "photo c".getBytes());
        pick("image/*", Uri.fromFile(c));

        File vault = this.activity.getDir("photo_vault", Context.MODE_PRIVATE);
        assertEquals(new HashSet<>(Arrays.asList("b.jpg", "c.jpg")), new HashSet<>(Arrays.asList(vault.list())));
        assertEquals(new HashSet<>(Arrays.asList("photo b", "photo c")), contents(vault));
        assertEquals(0, Gallery.dir.listFiles().length);
    }

    @Test
    public void refusedRemovalKeepsNoCopy() throws Exception
    {
        Docs.deletable = false;
        openDrawerItem(2, "Photo Vault");
        pick("image/*", document("b.jpg", "photo b"));

        assertEquals("Could not hide the file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(0, this.activity.getDir("photo_vault", Context.MODE_PRIVATE).listFiles().length);
        assertTrue(new File(Gallery.dir, "b.jpg").exists());
    }

    @Test
    public void cancelledPickChangesNothing() throws Exception
    {
        openDrawerItem(2, "Photo Vault");
        galleryFile("a.jpg", "1", "photo 1");
        pick("image/*", null);

        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(0, this.activity.getDir("photo_vault", Context.MODE_PRIVATE).listFiles().length);
        assertEquals(1, Gallery.dir.listFiles().length);
    }
}
