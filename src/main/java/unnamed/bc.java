package unnamed;

import android.content.res.AssetManager;

import java.io.File;

/**
 * The app's files: its assets and its local folder.
 */
public class bc {

    private final AssetManager assetManager;
    private final String localPath;

    public bc(AssetManager assetManager, String localPath) {
        this.assetManager = assetManager;
        this.localPath = localPath;
    }

    // a file in the assets
    public bw b(String path) {
        return new bw(assetManager, path);
    }

    // a file under the local folder
    public bw c(String path) {
        return new bw(new File(localPath, path));
    }
}
