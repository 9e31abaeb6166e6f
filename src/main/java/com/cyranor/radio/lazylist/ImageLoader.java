package com.cyranor.radio.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews. The download runs off the UI thread; images are cached in
 * memory and as files in the context's cache folder. While an image loads the view shows nothing,
 * and a view reused for another URL before the download ends never receives the old image. After an
 * image is set, the IOnImageLoad listener (the last one given) is told.
 */
public class ImageLoader {

    public interface IOnImageLoad {
        void Finished(ImageView imageViewRef);
    }

    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> requestedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private IOnImageLoad imageLoadListener;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void setImageLoadInterface(IOnImageLoad listener) {
        imageLoadListener = listener;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        requestedUrls.put(imageView, url);
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            // Posted, so a listener set right after this call is the one told.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFinished(imageView);
                }
            });
            return;
        }
        imageView.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(requestedUrls.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                            notifyFinished(imageView);
                        }
                    }
                });
            }
        });
    }

    private void notifyFinished(ImageView imageView) {
        if (imageLoadListener != null) {
            imageLoadListener.Finished(imageView);
        }
    }

    /**
     * Returns the image from the file cache, downloading it there first if needed; null on failure.
     */
    private Bitmap load(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                File partial = new File(cacheDir, file.getName() + ".part");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(true);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                    connection.disconnect();
                }
                partial.renameTo(file);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                file.delete();
            } else {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
