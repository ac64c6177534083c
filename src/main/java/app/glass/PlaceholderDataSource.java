/*
 * Media3 DataSource that never delivers bytes: open always throws IOException, read throws
 * UnsupportedOperationException, close and addTransferListener do nothing, and getUri returns
 * null. FACTORY builds a new instance per call while INSTANCE is one shared object; since neither
 * holds state, both behave the same.
 */
package app.glass;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;

public final class PlaceholderDataSource implements DataSource {
    public static final DataSource.Factory FACTORY = () -> new PlaceholderDataSource();
    public static final PlaceholderDataSource INSTANCE = new PlaceholderDataSource();

    @Override // androidx.media3.datasource.DataSource
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override // androidx.media3.datasource.DataSource
    public void close() {
    }

    @Override // androidx.media3.datasource.DataSource
    public Uri getUri() {
        return null;
    }

    @Override // androidx.media3.datasource.DataSource
    public long open(DataSpec dataSpec) throws IOException {
        // Any load through this source fails here, at open, with a checked IOException that a
        // caller can handle.
        throw new IOException("PlaceholderDataSource cannot be opened");
    }

    @Override // androidx.media3.datasource.DataSource
    public int read(byte[] buffer, int offset, int readLength) {
        throw new UnsupportedOperationException();
    }
}
