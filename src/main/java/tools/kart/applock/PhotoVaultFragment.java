package tools.kart.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Keeps picked files in a private folder of the app: a picked file is copied in and its original
 * deleted (where it can't be, the copy is); a restored one is copied back to the public folder and
 * removed from the vault.
 */
@SuppressLint("ValidFragment")
public class PhotoVaultFragment extends Fragment
{
    Activity activity;
    String title;
    String type;
    String folder;
    File vaultDir;
    String publicDir;
    GridView gridView;

    // The system makes the fragment again with this one when it restores the screen.
    public PhotoVaultFragment()
    {
        this(null);
    }

    @SuppressLint("ValidFragment")
    public PhotoVaultFragment(Activity activity)
    {
        this(activity, "Photo Vault", "image/*", "photo_vault", Environment.DIRECTORY_PICTURES);
    }

    @SuppressLint("ValidFragment")
    PhotoVaultFragment(Activity activity, String title, String type, String folder, String publicDir)
    {
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.folder = folder;
        this.publicDir = publicDir;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.activity = getActivity();
        this.vaultDir = this.activity.getDir(this.folder, Context.MODE_PRIVATE);
        View root = inflater.inflate(R.layout.fragment_vault, container, false);
        ((AppCompatActivity) this.activity).getSupportActionBar().setTitle(this.title);
        this.gridView = (GridView) root.findViewById(R.id.vault_grid);
        this.gridView.setEmptyView(root.findViewById(R.id.vault_empty));
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PhotoVaultFragment.this.askRestore((File) parent.getItemAtPosition(position));
            }
        });
        root.findViewById(R.id.vault_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A document picked with OPEN_DOCUMENT may be removed by this app; GET_CONTENT grants only reading.
                String action = Build.VERSION.SDK_INT >= 19 ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT;
                PhotoVaultFragment.this.startActivityForResult(new Intent(action).addCategory(Intent.CATEGORY_OPENABLE).setType(PhotoVaultFragment.this.type), 1);
            }
        });
        loadFiles();
        return root;
    }

    void loadFiles()
    {
        File[] files = this.vaultDir.listFiles();
        Arrays.sort(files);
        this.gridView.setAdapter(new ArrayAdapter<File>(this.activity, 0, files)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ImageView imageView = (ImageView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_vault, parent, false));
                Glide.with(PhotoVaultFragment.this.activity).load(getItem(position)).centerCrop().into(imageView);
                return imageView;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
        {
            Uri uri = data.getData();
            String name = uri.getLastPathSegment();
            Cursor cursor = this.activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst() && cursor.getString(0) != null)
                {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            File hidden = null;
            try
            {
                hidden = copy(this.activity.getContentResolver().openInputStream(uri), this.vaultDir, name);
                removeOriginal(uri);
            } catch (IOException | UnsupportedOperationException | SecurityException e)
            {
                // A provider that refuses the removal throws; the file stays where it was, not in the vault.
                if (hidden != null)
                {
                    hidden.delete();
                }
                Toast.makeText(this.activity, "Could not hide the file", Toast.LENGTH_SHORT).show();
            }
            loadFiles();
        }
    }

    /** Removes a picked original: a file: link as a file, a document link through its provider. */
    void removeOriginal(Uri uri) throws IOException
    {
        boolean removed = true;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            removed = new File(uri.getPath()).delete();
        } else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this.activity, uri))
        {
            removed = DocumentsContract.deleteDocument(this.activity.getContentResolver(), uri);
        } else
        {
            this.activity.getContentResolver().delete(uri, null, null);
        }
        if (!removed)
        {
            throw new IOException("Could not remove " + uri);
        }
    }

    void askRestore(final File file)
    {
        new AlertDialog.Builder(this.activity)
                .setMessage("Restore " + file.getName() + "?")
                .setPositiveButton("Restore", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            File dir = Environment.getExternalStoragePublicDirectory(PhotoVaultFragment.this.publicDir);
                            dir.mkdirs();
                            File restored = copy(new FileInputStream(file), dir, file.getName());
                            file.delete();
                            MediaScannerConnection.scanFile(PhotoVaultFragment.this.activity, new String[]{restored.getPath()}, null, null);
                        } catch (IOException e)
                        {
                            Toast.makeText(PhotoVaultFragment.this.activity, "Could not restore the file", Toast.LENGTH_SHORT).show();
                        }
                        PhotoVaultFragment.this.loadFiles();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Copies into dir under name, or under a time-prefixed name when name is taken there. */
    static File copy(InputStream in, File dir, String name) throws IOException
    {
        File target = new File(dir, name);
        if (target.exists())
        {
            target = new File(dir, System.currentTimeMillis() + "_" + name);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target))
        {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0)
            {
                out.write(buffer, 0, count);
            }
        }
        return target;
    }
}
