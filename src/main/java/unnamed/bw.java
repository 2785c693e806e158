package unnamed;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file handle over the app's assets (through its AssetManager) or over a plain file.
 */
public class bw extends FileHandle {

    // null for a plain file
    private final AssetManager assetManager;

    public bw(AssetManager assetManager, String path) {
        super(new File(path), FileType.Internal);
        this.assetManager = assetManager;
    }

    public bw(File file) {
        super(file, FileType.Absolute);
        this.assetManager = null;
    }

    @Override
    public InputStream read() {
        if (assetManager == null) {
            return super.read();
        }
        try {
            return assetManager.open(path());
        } catch (IOException e) {
            throw new GdxRuntimeException("Error reading asset: " + path(), e);
        }
    }

    @Override
    public boolean exists() {
        if (assetManager == null) {
            return super.exists();
        }
        try {
            assetManager.open(path()).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public bw child(String name) {
        if (assetManager == null) {
            return new bw(new File(file(), name));
        }
        return new bw(assetManager, path().length() == 0 ? name : path() + "/" + name);
    }

    @Override
    public bw parent() {
        File parent = file().getParentFile();
        if (assetManager == null) {
            return new bw(parent);
        }
        return new bw(assetManager, parent == null ? "" : parent.getPath());
    }

    // the children whose names end with suffix; none for a missing folder
    public bw[] a_5(String suffix) {
        String[] names = null;
        if (assetManager == null) {
            names = file().list();
        } else {
            try {
                names = assetManager.list(path());
            } catch (IOException e) {
                names = null;
            }
        }
        List<bw> files = new ArrayList<bw>();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(suffix)) {
                    files.add(child(name));
                }
            }
        }
        return files.toArray(new bw[0]);
    }

    // the name
    public String A() {
        return name();
    }
}
