package tools.kart.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;

/** The photo vault for videos: its own folder, restored to Movies. */
@SuppressLint("ValidFragment")
public class VideoVaultFragment extends PhotoVaultFragment
{
    public VideoVaultFragment()
    {
        this(null);
    }

    @SuppressLint("ValidFragment")
    public VideoVaultFragment(Activity activity)
    {
        super(activity, "Video Vault", "video/*", "video_vault", Environment.DIRECTORY_MOVIES);
    }
}
