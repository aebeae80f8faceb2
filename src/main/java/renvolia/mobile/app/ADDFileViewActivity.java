/*
 * Shows a document in a PDF view, taking its location from the launching intent. onCreate reads
 * the URL and the READ_FROM_STORAGE flag, and each onResume starts loading. A local URI goes
 * straight to loadFile, while a remote URL goes through processFileLoad, which runs downloadFile
 * on a background thread and passes the saved file to loadFile on the main thread. Downloads are
 * cached in the app's documents folder by file name, and any load or download error shows a toast
 * and closes the screen.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import renvolia.mobile.framework.RenvoliaException;

import com.tordetec.MTS2023.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADDFileViewActivity extends Activity {

    /**
     * Intent and saved-state key for the file location. Callers put either a remote URL here or,
     * together with READ_FROM_STORAGE, a local URI string.
     */
    public static final String FILE_URI_PATH = "fileUrlKey";
    public static final String READ_FROM_STORAGE = "ReadFromStorage";
    private static final int MEGABYTE = 1024 * 1024;
    private String url = "";
    private PDFView pdfView;
    private ProgressBar progressBar;
    private ImageView imageView;
    /**
     * Read only from the intent, not from saved state. When true, the URL is parsed directly as a
     * URI and never downloaded.
     */
    private boolean isLocal = false;
    /**
     * Holds each download subscription so onDestroy can cancel it.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_file_viewer);
        pdfView =  findViewById(R.id.pdf_viewer);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        imageView = findViewById(R.id.pdf_file_header);
        imageView.setImageResource(R.drawable.defaultadvt);
        final Intent intent = getIntent();
        if (intent.hasExtra(FILE_URI_PATH)) {
            url = intent.getStringExtra(FILE_URI_PATH);
        }
        // Anything shorter than two characters is rejected, including the empty default when the
        // extra is missing. Calling finish() in onCreate sends the activity straight to onDestroy,
        // so onResume never tries to load it.
        if(url.length() < 2) {
            Toast.makeText(ADDFileViewActivity.this, "Error: could not load file.", Toast.LENGTH_LONG).show();
            finish();
        }
        if (intent.hasExtra(READ_FROM_STORAGE)) {
            isLocal = intent.getBooleanExtra(READ_FROM_STORAGE, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FILE_URI_PATH, url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        url = savedInstanceState.getString(FILE_URI_PATH, "");
        if(url.length() < 2) {
            Toast.makeText(ADDFileViewActivity.this, "Error: could not load file.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading starts on every resume, not only the first, so returning to the screen loads the
        // file again; for a remote file the cached copy makes repeat downloads return at once.
        if(isLocal){
            loadFile(Uri.parse(url));
        }else {
            processFileLoad(url);
        }
    }

    /**
     * The progress bar is hidden once the view reports its page count or an error. The error path
     * also closes the activity.
     */
    public void loadFile(Uri uri) {
        pdfView.fromUri(uri)
                .password(null)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ADDFileViewActivity.this, "Error: could not load file.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .load();
    }

    /**
     * Returns a file URI for the downloaded copy, or null when the URL cannot be parsed. The cache
     * name is the last segment of the URL path, for example "guide.pdf" for the path
     * "/files/guide.pdf", and the query string plays no part.
     */
    public Uri downloadFile(String url) {

        String filename = null;
        try {
            URI uri = new URI(url);
            filename = new File(uri.getPath()).getName();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (filename == null) {
            return null;
        }
        final String path = getFilesDir().getPath();
        File dir = new File(path, "documents");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, filename);
        InputStream inputStream = null;
        FileOutputStream output = null;
        try {
            // The file is created empty before the download, and a non-empty file counts as
            // already downloaded, so a later call for the same name returns at once without
            // network access.
            if (!file.exists()) {
                file.createNewFile();
            }
            if (file.length() > 0) {
                return Uri.fromFile(file);
            }
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            int responseCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 throws into the IOException handler below.
            if (responseCode != HttpStatus.SC_OK)
                throw new IOException("HTTP response code: " + "HTTP error occured");

            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

            // The whole body is read into memory in 1 KB steps before anything is written, so the
            // file stays empty unless the download completes.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            byte[] body = buffer.toByteArray();

            // The content type must match one of these values exactly; any other type, or one with
            // parameters such as "; charset=", throws and leaves the file empty. A response
            // without a content type makes getContentType() return null, and the resulting
            // NullPointerException is not caught by these handlers, so it reaches the observer's
            // onError.
            if (entity.getContentType().getValue().equals("application/pdf") || entity.getContentType().getValue().equals("application/jpg") || entity.getContentType().getValue().equals("application/jpeg") || entity.getContentType().getValue().equals("application/png") || entity.getContentType().getValue().equals("image/jpg") || entity.getContentType().getValue().equals("image/jpeg") || entity.getContentType().getValue().equals("image/png") || entity.getContentType().getValue().equals("image/svg+xml")){
                output = new FileOutputStream(file);
                output.write(body);
            }else{
                throw new IOException("");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whatever happened, and a failure while closing goes to
            // RenvoliaException.InnerException.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                RenvoliaException.InnerException(e);
            }
        }
        // After a handled failure this still returns the URI of the file, which is then empty.
        // Because its length is 0, the next call downloads again instead of reusing it.
        return Uri.fromFile(file);
    }

    /**
     * The download runs off the main thread and the result is handled back on it. A null URI makes
     * fromCallable emit an error, which ends the viewer with the same message as a load error. The
     * download is disposed of when the activity is destroyed.
     */
    private void processFileLoad(final String targetURL) {
        Observable.fromCallable(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                return downloadFile(targetURL);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is added to loads, so onDestroy can cancel a download
                        // started by any resume.
                        loads.add(d);
                    }

                    @Override
                    public void onNext(Uri pdfFile) {
                        // Runs on the main thread, so loadFile can update the views.
                        loadFile(pdfFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ADDFileViewActivity.this, "Error: could not load file.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this call, a download that finishes later delivers no result to this activity's
        // views, and CompositeDisposable also disposes anything added after it has been disposed.
        loads.dispose();
    }
}
