package jp.obreto.mini4wd.condele;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.obreto.mini4wd.condele.activity.CDLStartActivity;

/**
 * The README's start command: runs the app as a device would, in Robolectric (its host here),
 * from the launcher activity (or the VIEW intent of -Dstart.uri), follows the screens it opens,
 * prints the texts the last one shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CDLDeviceStart
{
	@Test
	public void start() throws Exception
	{
		String uri = System.getProperty("start.uri", "");
		Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		Activity activity = Robolectric.buildActivity(CDLStartActivity.class, intent).setup().get();
		CDLTestSupport.settle(3000);
		for (Activity next = CDLTestSupport.next(activity); next != null; next = CDLTestSupport.next(activity))
		{
			activity = next;
			CDLTestSupport.settle(3000);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		System.out.println(CDLTestSupport.texts(root));

		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1136, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to target/screen.png");
	}
}
