/*
 * Lets the user pan and pinch-zoom a picture behind a fixed frame shaped like the requested output
 * size, then renders the framed part into a bitmap of exactly that size and returns its URI.
 * onCreate reads the input URI and output size from the intent, builds the views, and starts a
 * background thread that decodes, resizes and rotates the image; results return to the main thread
 * through m_hdr. The fields m_x, m_y and m_scale are shared: gestures change them, onDrawing
 * paints with them, and onOK maps them into output pixels. Failures end the activity with
 * RESULT_LOAD_ERROR.
 */
package jp.obreto.mini4wd.condele.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImageManager;

/**
 * Finishes with RESULT_OK plus OUT_TRIM_URI on success, RESULT_CANCELED from the Cancel button, or
 * RESULT_LOAD_ERROR when loading or cropping fails.
 */
public class CDLCropImageActivity extends Activity {

    /**
     * Extra key under which the result intent carries the Uri of the written JPEG.
     */
    public static final String OUT_TRIM_URI                    = "CDL_CROP_IMAGE_ACTIVITY_OUT_TRIM_URI"     ;
    /**
     * Result code used for both load failures and crop failures.
     */
    public static final int    RESULT_LOAD_ERROR               = -9999                                       ;

    protected Uri                   m_uriInImage               = null                                        ;
    protected RelativeLayout        m_baseLayout               = null                                        ;
    /**
     * Built during construction on the main thread, so runnables posted from the loader thread run
     * on the UI thread.
     */
    protected Handler               m_hdr                      = new Handler()                               ;
    /**
     * Working copy of the picture, written once by the loader thread and then read by drawing and
     * onOK; onDrawing skips while it is null.
     */
    protected Bitmap                m_canvasBitmap             = null                                        ;
    /**
     * Reused by onDrawing, which resets it every frame, so the rotation loadImage leaves in it has
     * no later effect.
     */
    protected Matrix                m_matrix                   = new Matrix()                                ;
    protected SurfaceHolder         m_holder                   = null                                        ;
    protected CDLCropSurfaceView    m_surfaceView              = null                                        ;
    protected ScaleGestureDetector  m_gesture                  = null                                        ;
    /**
     * Factor from bitmap pixels to screen pixels.
     */
    float                           m_scale                    = 1f                                          ;
    /**
     * m_x and m_y are the screen point where the bitmap's centre is drawn.
     */
    float                           m_x                        = 0f                                          ;
    float                           m_y                        = 0f                                          ;
    /**
     * Last seen position of the tracked finger; moves are applied as the difference from it.
     */
    float                           m_lastX                    = 0f                                          ;
    float                           m_lastY                    = 0f                                          ;
    /**
     * Pointer ID of the finger that pans the image, or -1 when none is tracked.
     */
    int                             m_touchID                  = -1                                          ;
    /**
     * Output size in pixels; 640 by 480 when the intent has no WIDTH or HEIGHT extra.
     */
    int                             m_wResult                  = 640                                         ;
    int                             m_hResult                  = 480                                         ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;

        //インテントに自分を起動したデータを取得
        m_uriInImage = (Uri)getIntent().getParcelableExtra("IN_URI") ;
        m_wResult    = (int)getIntent().getIntExtra("WIDTH",640)      ;
        m_hResult    = (int)getIntent().getIntExtra("HEIGHT",480)     ;

        //ジェスチャーディテクトの生成
        m_gesture = new ScaleGestureDetector(this,m_gestureListener) ;

        //サーフェスビューの生成
        m_surfaceView = new CDLCropSurfaceView(this) ;

        //コンテントビューの生成
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The surface view goes in first, so the frame overlay and buttons that drawFrame adds
        // later sit above it in the layout.
        m_baseLayout = new RelativeLayout(this);
        m_baseLayout.setLayoutParams(lp1);
        //コンテントビューの指定
        this.setContentView(m_baseLayout);

        //サーフェスビューをレイアウトに入れる
        m_baseLayout.addView(m_surfaceView);

        //画枠の描画
        drawFrame();

        //画像のロード
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding and scaling are slow, so they run off the main thread; loadImage posts
                // its result or error back through m_hdr.
                loadImage() ;
            }
        }).start() ;
    }

    @Override
    public void onDestroy() {
        // Freeing the pixels and nulling the field also makes any later onDrawing call skip
        // drawing.
        super.onDestroy() ;

        if( m_canvasBitmap != null ) {
            m_canvasBitmap.recycle();
            m_canvasBitmap = null ;
        }
    }

    //画像のロード
    public void loadImage() {
        Bitmap bmp    = null ;
        InputStream is  = null ;

        try {
            //画像の読み込み
            Bitmap src = MediaStore.Images.Media.getBitmap(getContentResolver(), m_uriInImage);
            is = getContentResolver().openInputStream(m_uriInImage);
            // A second stream is opened just for EXIF; only 90, 180 and 270 degree orientations
            // set a rotation, and every other value leaves it at 0.
            ExifInterface exifInterface  = new ExifInterface(is);
            int    rotate = 0 ;
            int    orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if( orientation == ExifInterface.ORIENTATION_ROTATE_90 ) rotate = 90 ;
            else if( orientation == ExifInterface.ORIENTATION_ROTATE_180 ) rotate = 180 ;
            else if( orientation == ExifInterface.ORIENTATION_ROTATE_270 ) rotate = 270 ;

            // Resizes so the longer side becomes 2048 and the aspect ratio stays. For 4000x3000, h
            // is 1536 and under 2048, giving 2048x1536. For 3000x4000, h is 2730, so w is 1536,
            // giving 1536x2048. Smaller images are scaled up the same way.
            int h = (int)(src.getHeight()*(2048f/src.getWidth())) ;
            int w = (int)(src.getWidth()*(2048f/src.getHeight())) ;
            Bitmap scaled ;
            if( h < 2048 ) {
                scaled = Bitmap.createScaledBitmap(src,2048,h,true) ;
            }
            else {
                scaled = Bitmap.createScaledBitmap(src,w,2048,true) ;
            }

            // Rotation is applied after scaling, so a 90 or 270 degree turn swaps the width and
            // height of the scaled bitmap.
            if( rotate != 0 ) {
                m_matrix = new Matrix() ;
                m_matrix.postRotate(rotate);
                bmp = Bitmap.createBitmap(scaled,0,0,scaled.getWidth(),scaled.getHeight(),m_matrix,true) ;
            }
            else {
                bmp = scaled ;
            }
        }
        catch( Exception e ) {
            // Any exception in the try block, such as a failed decode or open, posts the error to
            // the main thread and returns; the finally block still closes the stream.
            e.printStackTrace();

            //メインスレッドイベントに回す
            m_hdr.post(new Runnable() {
                @Override
                public void run() {
                    loadImageError() ;
                }
            });
            return ;
        }
        finally {
            if( is != null ) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //メインスレッドイベントに回す
        if( bmp != null ) {
            // A throw above returns from the catch, so this is reached only when loading ran to the end.
            m_canvasBitmap = bmp ;
            m_hdr.post(new Runnable() {
                @Override
                public void run() {
                    // Starts with the image centred on the display and its width filling the
                    // display width; on a 1080 pixel wide display a 2048 wide bitmap gets a scale
                    // of about 0.527.
                    final Display display = getWindowManager().getDefaultDisplay();
                    final Point   disp_size = new Point() ;
                    display.getSize(disp_size);
                    m_x = disp_size.x / 2 ;
                    m_y = disp_size.y / 2 ;
                    m_scale = (float)(disp_size.x) / (float)(m_canvasBitmap.getWidth());
                    // Draws nothing yet if the surface is not ready; surfaceChanged draws once it
                    // is.
                    m_surfaceView.onDrawing() ;
                }
            });
        }
        else {
            // Reports the error if no bitmap came out even though no exception was thrown.
            m_hdr.post(new Runnable() {
                @Override
                public void run() {
                    loadImageError() ;
                }
            });
        }

    }

    //OK処理
    public void onOK() {
        try {
            // The output starts solid black, so parts of the frame that the image does not cover
            // come out black.
            Bitmap  bmp = Bitmap.createBitmap(m_wResult,m_hResult,Bitmap.Config.ARGB_8888);
            Canvas  cvs = new Canvas(bmp);

            Paint paintBlack = new Paint();
            paintBlack.setColor(Color.argb(255, 0, 0, 0));
            cvs.drawRect(0, 0, m_wResult, m_hResult, paintBlack);

            final Display display = getWindowManager().getDefaultDisplay();
            final Point disp_size    = new Point() ;
            display.getSize(disp_size);
            // On screen the frame is as wide as the display, m_hResult times disp_img_scale tall,
            // and centred vertically with its top at scr_img_y. For a 1080x1920 display and
            // 640x480 output, disp_img_scale is 1.6875, the frame is 810 tall, scr_img_y is 555
            // and cvs_img_scale is about 0.593.
            float cvs_img_scale = (float)(m_wResult) / disp_size.x ;
            float disp_img_scale = (float)(disp_size.x) / m_wResult ;
            int scr_img_height = (int)(m_hResult * disp_img_scale);

            int scr_img_y = (disp_size.y/2) - (scr_img_height/2);

            // Repeats the onDrawing transform, then moves it up so the frame top becomes y 0 and
            // scales it from screen pixels to output pixels, so the JPEG holds exactly what the
            // frame showed.
            Matrix  m = new Matrix() ;
            m.postTranslate(-m_canvasBitmap.getWidth()/2f, -m_canvasBitmap.getHeight()/2f);
            m.postScale(m_scale * cvs_img_scale, m_scale * cvs_img_scale);
            m.postTranslate(m_x * cvs_img_scale, (m_y - scr_img_y) * cvs_img_scale);

            //画面上の位置と拡大率に合わせて描画
            cvs.drawBitmap(m_canvasBitmap, m, null);

            //トリム画像保管先に描画
            Uri url = CDLImageManager.getImageTrimSelfUri(this);
            // With no place to store the trimmed image, the crop fails through the error path.
            if( url == null ) {
                croppingImageError();
                return ;
            }
            // The URI's path is opened as a plain file and overwritten with a full-quality JPEG.
            FileOutputStream fos = new FileOutputStream(url.getPath());
            // The stream is closed even if compressing fails; the exception then reaches the outer
            // catch.
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100,fos);
                fos.flush() ;
            }
            finally {
                fos.close() ;
            }

            //OUTインテント
            Intent intent = new Intent();
            intent.putExtra(OUT_TRIM_URI,url) ;
            setResult(RESULT_OK,intent) ;
            // Hands the caller the URI the JPEG was written to.
            finish() ;
        }
        catch(Exception e) {
            // Any failure, including a failed write, finishes with RESULT_LOAD_ERROR after the
            // same toast as a load failure.
            croppingImageError();
        }
    }

    //キャンセル
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    //画像ロードが失敗
    public void loadImageError() {
        // Runs on the main thread, posted from loadImage.
        Toast.makeText(this,R.string.failed_to_load_image,Toast.LENGTH_LONG).show();
        setResult(RESULT_LOAD_ERROR) ;
        finish() ;
    }

    //トリミングが失敗
    public void croppingImageError() {
        Toast.makeText(this,R.string.failed_to_load_image,Toast.LENGTH_LONG).show();
        setResult(RESULT_LOAD_ERROR) ;
        finish() ;
    }

    //画枠の描画
    public void drawFrame() {
        // Overlay drawn over the surface: translucent bands above and below the frame darken what
        // will be cut off, and white lines mark its top and bottom edges. Its geometry matches the
        // frame that onOK uses.
        View draw_frame = new View(this) {
            @Override
            public void onDraw(Canvas canvas) {
                //枠をつける
                final Display display = getWindowManager().getDefaultDisplay();
                final Point disp_size    = new Point() ;
                display.getSize(disp_size);
                float img_scale = (float)(disp_size.x)/m_wResult ;
                int scr_img_height = (int)(m_hResult*img_scale);

                Paint paint = new Paint();
                paint.setColor(Color.argb(180, 0, 0, 0));
                // Top band runs from the screen top down to the frame top.
                canvas.drawRect(new Rect(0,0,disp_size.x,(disp_size.y/2)-(scr_img_height/2)),paint) ;
                paint = new Paint();
                paint.setColor(Color.argb(180, 0, 0, 0));
                // Bottom band runs from the frame bottom to the screen bottom.
                canvas.drawRect(new Rect(0,(disp_size.y/2)+(scr_img_height/2),disp_size.x,disp_size.y),paint) ;

                //帯をつける
                int ymin = (disp_size.y/2)-(scr_img_height/2) - 10 ;
                paint = new Paint();
                paint.setStrokeWidth(10);
                paint.setColor(Color.argb(255,255,255,255));
                canvas.drawLine(0,ymin,disp_size.x,ymin,paint);
                int ymax = (disp_size.y/2)+(scr_img_height/2) ;
                paint = new Paint();
                paint.setStrokeWidth(10);
                paint.setColor(Color.argb(255,255,255,255));
                canvas.drawLine(0,ymax,disp_size.x,ymax,paint);
            }
        };
        m_baseLayout.addView(draw_frame);


        //キャンセルボタンの描画
        TextView cancel_btn = new TextView(this);
        // Bottom-left button with margins and padding in dp, so its size follows screen density.
        RelativeLayout.LayoutParams lp2= new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.setMargins(dpTOpx(40),0,0,dpTOpx(20));
        cancel_btn.setLayoutParams(lp2);
        cancel_btn.setText("Cancel");
        // The one-argument setTextSize takes scaled pixels, so 20 follows the user's font size
        // setting.
        cancel_btn.setTextSize(20);
        cancel_btn.setPadding(dpTOpx(10),dpTOpx(10),dpTOpx(10),dpTOpx(10));
        m_baseLayout.addView(cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel() ;
            }
        });

        //OKボタンの描画
        TextView ok_btn = new TextView(this);
        // Bottom-right button that runs onOK.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp3.setMargins(0,0,dpTOpx(60),dpTOpx(20));
        ok_btn.setLayoutParams(lp3);
        ok_btn.setText("OK");
        ok_btn.setTextSize(20);
        ok_btn.setPadding(dpTOpx(10),dpTOpx(10),dpTOpx(10),dpTOpx(10));
        m_baseLayout.addView(ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOK() ;
            }
        });
    }

    //DPに変換
    public int dpTOpx( int dp ) {
        Resources r = getResources();
        // Converts dp to pixels for this display's density, truncating; at density 2, 40 dp
        // becomes 80 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp, r.getDisplayMetrics());
        return  px ;
    }

    //サーフェスビュークラス
    public class CDLCropSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

        /**
         * Handles its own touches and surface callbacks; m_holder is set only through those
         * callbacks.
         */
        public CDLCropSurfaceView(Context context) {
            super(context);

            setOnTouchListener(this);
            getHolder().addCallback(this);
        }

        /**
         * Does nothing until a bitmap has loaded and the surface exists. Called after every touch
         * and whenever the surface changes.
         */
        public void onDrawing() {
            //画像の描画
            if( m_canvasBitmap != null && m_holder != null ) {
                Canvas cvs = m_holder.lockCanvas();
                //背景の描画
                cvs.drawColor(Color.BLACK) ;
                //位置と拡大率に合わせて描画
                m_matrix.reset();
                // Moves the bitmap centre to the origin, scales it, then moves it to (m_x, m_y),
                // so m_scale zooms around the centre.
                m_matrix.postTranslate(-m_canvasBitmap.getWidth()/2, -m_canvasBitmap.getHeight()/2);
                m_matrix.postScale(m_scale,m_scale);
                m_matrix.postTranslate(m_x,m_y);
                cvs.drawBitmap(m_canvasBitmap,m_matrix,null) ;

                //描画内容を反映
                m_holder.unlockCanvasAndPost(cvs);
            }
        }

        //タッチリスナ
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            //ジェスチャ処理
            m_gesture.onTouchEvent(motionEvent) ;

            // Every event goes to the scale detector first, which can change m_scale; the switch
            // below only pans.
            switch( motionEvent.getActionMasked() ){
                case MotionEvent.ACTION_DOWN:
                    // Only the first finger down is tracked. Later touches are ignored until UP or
                    // CANCEL clears m_touchID, or the tracked finger lifts and another takes over.
                    if(m_touchID == -1)
                    {
                        // Records the ID rather than the index, since indices shift as fingers go
                        // down and up.
                        m_touchID = motionEvent.getPointerId(0);
                        m_lastX = motionEvent.getX(0);
                        m_lastY = motionEvent.getY(0);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The index is looked up again on every move; an unknown ID gives -1 and the
                    // move is ignored.
                    int pointerIndex = motionEvent.findPointerIndex(m_touchID);

                    if (pointerIndex >= 0  && pointerIndex < motionEvent.getPointerCount())
                    {
                        // Pans by the finger's travel since the last event: from 100 to 130 moves
                        // m_x by 30.
                        m_x = m_x + ((motionEvent.getX(pointerIndex) - m_lastX));
                        m_y = m_y + ((motionEvent.getY(pointerIndex) - m_lastY));

                        m_lastX = motionEvent.getX(pointerIndex);
                        m_lastY = motionEvent.getY(pointerIndex);
                    }
                    break;

                // When the tracked finger lifts while others stay down, tracking moves to another
                // finger and its position becomes the new reference, so the image does not jump.
                case MotionEvent.ACTION_POINTER_UP:
                    int upIndex = motionEvent.getActionIndex();
                    if( motionEvent.getPointerId(upIndex) == m_touchID ) {
                        int newIndex = (upIndex == 0) ? 1 : 0;
                        m_touchID = motionEvent.getPointerId(newIndex);
                        m_lastX = motionEvent.getX(newIndex);
                        m_lastY = motionEvent.getY(newIndex);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Last finger up clears tracking so the next ACTION_DOWN starts fresh.
                    m_touchID = -1 ;
                    break ;

                case MotionEvent.ACTION_CANCEL:
                    m_touchID = -1;
                    break ;

                default:
                    break;
            }

            // Redraws after every touch event, which shows both pan and zoom changes.
            onDrawing() ;
            return true ;
        }

        /**
         * Also called after surfaceCreated, which makes this the first point where the surface can
         * be drawn.
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            //ホルダー更新
            m_holder = surfaceHolder ;
            //再描画
            onDrawing() ;
        }

        /**
         * Only stores the holder; drawing waits for surfaceChanged.
         */
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            //ホルダー更新
            m_holder = surfaceHolder ;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Clearing the holder stops onDrawing from locking a destroyed surface.
            m_holder = null ;
        }
    }

    //ジェスチャーリスナー
    public ScaleGestureDetector.SimpleOnScaleGestureListener m_gestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Defers to the default, which accepts the gesture.
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector){
            super.onScaleEnd(detector) ;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step multiplies the scale, so a factor of 1.1 turns 0.5 into 0.55; m_scale is
            // not clamped.
            m_scale *= detector.getScaleFactor();
            return true;
        }
    };
}
