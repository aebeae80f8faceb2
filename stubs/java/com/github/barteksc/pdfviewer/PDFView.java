/*
 * Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (its pdfium native code cannot
 * load on the JVM used here): a plain renderer with the same configurator chain. It opens the
 * file, checks that it is a PDF, counts its pages ("/Type /Page" objects, not "/Pages") and draws
 * a page placeholder reading "Page <n> of <count>" instead of the page content.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one page placeholder of a PDF document. Configure with fromUri/fromFile(...)...load();
 * load opens the document at once and then calls the load-complete listener with the page count,
 * or the error listener when the file is missing, unreadable, not a PDF or has no pages.
 */
public class PDFView extends RelativeLayout
{
	/** A page object: "/Type /Page" (space optional), not "/Type /Pages". */
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private int pageCount = 0;
	private int currentPage = 0;
	private boolean loaded = false;
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context, AttributeSet set)
	{
		super(context, set);
		setWillNotDraw(false);
		setBackgroundColor(Color.LTGRAY);
		pagePaint.setColor(Color.WHITE);
		pagePaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(Color.DKGRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public Configurator fromUri(Uri uri)
	{
		return new Configurator(uri, null);
	}

	public Configurator fromFile(File file)
	{
		return new Configurator(null, file);
	}

	/** The number of pages of the loaded document (0 before a document is loaded). */
	public int getPageCount()
	{
		return pageCount;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!loaded)
			return;
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
			return;
		// an A4-shaped page, as large as fits with a margin
		float margin = Math.min(width, height) * 0.05f;
		float pageWidth = width - 2 * margin;
		float pageHeight = pageWidth * 1.414f;
		if (pageHeight > height - 2 * margin)
		{
			pageHeight = height - 2 * margin;
			pageWidth = pageHeight / 1.414f;
		}
		float left = (width - pageWidth) / 2;
		float top = (height - pageHeight) / 2;
		canvas.drawRect(left, top, left + pageWidth, top + pageHeight, pagePaint);
		canvas.drawRect(left, top, left + pageWidth, top + pageHeight, borderPaint);
		canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount, width / 2f, height / 2f, textPaint);
	}

	private void loadDocument(Uri uri, File file, int defaultPage, OnLoadCompleteListener onLoad, OnErrorListener onError)
	{
		loaded = false;
		pageCount = 0;
		currentPage = 0;
		int pages;
		try
		{
			// Page objects inside compressed object streams are not matched, so such a file can
			// count too few pages or fail as having none; pdfium reads them.
			pages = countPages(readAll(uri, file));
		}
		catch (Throwable t)
		{
			invalidate();
			if (onError != null)
				onError.onError(t);
			return;
		}
		pageCount = pages;
		currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
		loaded = true;
		invalidate();
		if (onLoad != null)
			onLoad.loadComplete(pages);
	}

	private byte[] readAll(Uri uri, File file) throws IOException
	{
		InputStream in;
		if (file != null)
			in = new FileInputStream(file);
		else if (uri == null)
			throw new IOException("No document");
		else if (uri.getScheme() == null || "file".equals(uri.getScheme()))
			in = new FileInputStream(uri.getPath());
		else
			in = getContext().getContentResolver().openInputStream(uri);
		if (in == null)
			throw new IOException("Cannot open " + uri);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private static int countPages(byte[] data) throws IOException
	{
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-"))
			throw new IOException("Not a PDF document");
		int pages = 0;
		Matcher m = PAGE_OBJECT.matcher(text);
		while (m.find())
			pages++;
		if (pages == 0)
			throw new IOException("The PDF document has no pages");
		return pages;
	}

	/** Collects the settings of one load. */
	public class Configurator
	{
		private final Uri uri;
		private final File file;
		private int defaultPage = 0;
		private OnLoadCompleteListener onLoadCompleteListener;
		private OnErrorListener onErrorListener;

		private Configurator(Uri uri, File file)
		{
			this.uri = uri;
			this.file = file;
		}

		/** Encrypted documents are not supported; the password is not used. */
		public Configurator password(String password)
		{
			return this;
		}

		public Configurator defaultPage(int defaultPage)
		{
			this.defaultPage = defaultPage;
			return this;
		}

		/** The placeholder shows one page; swiping is not supported. */
		public Configurator enableSwipe(boolean enableSwipe)
		{
			return this;
		}

		public Configurator swipeHorizontal(boolean swipeHorizontal)
		{
			return this;
		}

		/** Zooming is not supported. */
		public Configurator enableDoubletap(boolean enableDoubletap)
		{
			return this;
		}

		/** Page content is not rendered. */
		public Configurator enableAnnotationRendering(boolean annotationRendering)
		{
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener)
		{
			this.onLoadCompleteListener = onLoadCompleteListener;
			return this;
		}

		public Configurator onError(OnErrorListener onErrorListener)
		{
			this.onErrorListener = onErrorListener;
			return this;
		}

		public void load()
		{
			// This runs on the calling thread, so a listener is called before load returns; the
			// library opens the document in the background and calls back later.
			loadDocument(uri, file, defaultPage, onLoadCompleteListener, onErrorListener);
		}
	}
}
