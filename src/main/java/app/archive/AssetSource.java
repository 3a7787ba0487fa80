/*
 * Opens a path through the Android AssetManager with random access and returns null instead of
 * throwing when opening fails.
 */
package app.archive;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

// Android Asset source
public final class AssetSource
{
    public AssetManager assetManager;

    public final InputStream openStream(String path)
    {
        InputStream is = null;
        try {
            is = assetManager.open(path, AssetManager.ACCESS_RANDOM);
        } catch (IOException e) {}
        return is;
    }
}
