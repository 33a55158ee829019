/*
 * Handwriting surface for the IME. While drawMode is 0, touches build a smoothed Path per stroke,
 * finished strokes collect in strokes, and each finger lift schedules a StrokeHandler message 600
 * ms later that a new touch cancels, so strokes drawn in quick succession are handled together.
 * When the message runs, getResult draws all strokes centred in a view-sized bitmap, which becomes
 * a 48x48 array of 0 and 1 bytes passed to the engine's onHandwrite, followed by
 * updateShowInputText and refreshCandidates. The background, a colour fill with a dot grid, is
 * drawn once into a cached bitmap that onSizeChanged discards.
 */
package com.brirevan.xtcime.view;

import app.util.Logger;

import stats.InputModeManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.XtcIme.ImeDrawListener;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * description：笔迹落笔书写区域
 */

public class HandWriteView extends View {
    // 贝尔曲线的阀值，因为连续的两点之间过近时没有必要生成贝尔曲线，需要设定下阀值
    public int bezierThreshold = 4;
    /**
     * Last point added to currentPath; each new curve segment starts here, and smoothLineTo moves
     * it only when a point is accepted.
     */
    public float lastX = 0.0F;
    public float lastY = 0.0F;
    public Bitmap bitmap;
    public Path currentPath;
    public Canvas bitmapCanvas;
    public Paint strokePaint;
    public Paint gridPaint;
    public int strokeColor;
    public int strokeWidth = 10;
    // 为 0 时记录并绘制笔迹，其他值时触摸事件交给父类处理
    public int drawMode = 2;
    private static final int MSG_STROKE = 1001;
    /**
     * Created with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that builds the view.
     */
    public final StrokeHandler handler = new StrokeHandler();
    public OnDrawListener drawListener;
    /**
     * Finished strokes of the current input as Stroke objects; currentPath is the stroke still
     * being drawn and joins this list only when the finger lifts.
     */
    public ArrayList strokes = new ArrayList();

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (gridPaint == null) {
            gridPaint = new Paint();
            gridPaint.setColor(getResources().getColor(R.color.xtc_pinyin_hand_grid_circle_color));
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setAntiAlias(true);
        }
        // The resource colour is the default, which setColor may replace before the paint exists.
        strokeColor = getResources().getColor(R.color.xtc_pinyin_hand_keyboard_text_hint_color);
    }


    /**
     * 设置绘制监听
     */
    public void setOnDrawListener(OnDrawListener listener) {
        this.drawListener = listener;
    }

    /**
     * 初始化画笔参数
     */
    public void initStrokePaint() { // 创建画笔
        // The paint is built only once, so strokeColor and strokeWidth are read at that moment;
        // later setColor or setStrokeWidth calls do not reach an existing paint.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setStrokeWidth(strokeWidth); // 线条宽度
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is rendered only when no bitmap is cached, which covers the first draw
        // and the first draw after onSizeChanged. Sizes are clamped to at least 1 because
        // createBitmap rejects 0. Dots sit every 26 px starting at 26, so a 100 px wide view gets
        // columns at 26, 52 and 78.
        if (bitmap == null) {
            int width = Math.max(1, getWidth());
            int height = Math.max(1, getHeight());
            int gridSize = 26;
            int radius = 2;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(getResources().getColor(R.color.xtc_pinyin_hand_keyboard_background_color));
            for (int y = gridSize; y < height; y += gridSize) {
                for (int x = gridSize; x < width; x += gridSize) {
                    bitmapCanvas.drawCircle(x, y, radius, gridPaint);
                }
            }
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Strokes are drawn on the screen canvas each frame, not into the cached bitmap, so the
        // background stays free of ink.
        if (drawMode == 0) {
            Iterator current = strokes.iterator();

            while (current.hasNext()) {
                HandWriteView.Stroke stroke = (HandWriteView.Stroke) current.next();
                canvas.drawPath(stroke.path, strokePaint);
            }
            if (currentPath != null) {
                canvas.drawPath(currentPath, strokePaint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (drawListener != null) {
                        // drawListener must be an ImeDrawListener, because this cast to reach the
                        // IME throws otherwise.
                        XtcIme ime = ((ImeDrawListener) drawListener).getIme();
                        HandWriteKeyboardView keyboardView = ime.handwriteView;
                        if (keyboardView != null) {
                            ime.setTranslateHighlight(keyboardView.getLineCandidateView(), false);
                            ime.handwriteView.setGuideVisible(View.GONE);
                            ime.handwriteView.setLineCandidateVisible(View.GONE);
                        }
                    }
                    currentPath = new Path();
                    lastX = event.getX();
                    lastY = event.getY();
                    currentPath.moveTo(lastX, lastY);
                    // Cancels a pending recognition, so a stroke started within 600 ms of the last
                    // lift joins the same input.
                    handler.removeMessages(MSG_STROKE);
                    break;
                case MotionEvent.ACTION_UP:
                    // The lift point is added before the path is stored; a tap that never moves as
                    // far as bezierThreshold stays a path holding only its starting moveTo.
                    smoothLineTo(event);
                    HandWriteView.Stroke stroke = new HandWriteView.Stroke();
                    stroke.path = currentPath;
                    strokes.add(stroke);
                    currentPath = null;
                    long delayTime = 600;
                    handler.sendEmptyMessageDelayed(MSG_STROKE, delayTime); // 延迟识别，等待用户再次输入
                    break;
                case MotionEvent.ACTION_MOVE:
                    smoothLineTo(event);
                    break;
                default:
                    break;
            }
            // Redraws after every handled event so the growing currentPath shows at once;
            // returning true keeps the following MOVE and UP events coming to this view.
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 产生贝尔曲线的方法，只能画二阶曲线
     */
    public void smoothLineTo(MotionEvent event) {
        float x1 = event.getX();
        float y1 = event.getY();
        // A point is dropped when it is closer than bezierThreshold on both axes. The control point
        // is the midpoint: from (0,0) to (10,20) it is (5,10).
        if (Math.abs(x1 - lastX) >= bezierThreshold || Math.abs(y1 - lastY) >= bezierThreshold) {
            currentPath.quadTo((x1 - lastX) / 2.0F + lastX, (y1 - lastY) / 2.0F + lastY, x1, y1);
            lastX = x1;
            lastY = y1;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Detaches and frees the cached background so onDraw rebuilds it at the new size.
        if (bitmapCanvas != null) {
            bitmapCanvas.setBitmap(null);
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    public static final class Stroke {
        public Path path;
    }


    public final class StrokeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only recognition messages act, and only with a listener and at least one stroke; in
            // every other case the view is left as it is.
            if (msg.what == MSG_STROKE && drawListener != null && strokes.size() > 0) {
                // The bitmap is made before clearHandWriting runs below, so it holds the strokes
                // as they were when the timer fired.
                Bitmap result = getResult();
                XtcIme ime = ((ImeDrawListener) drawListener).getIme();
                if (ime.handwriteView != null && !ime.isEngineSessionEmpty()) {
                    boolean hwEngineReady;
                    if (ime.engine == null) {
                        hwEngineReady = false;
                    } else {
                        Logger.info("XtcImeService", "hasHwEngineInit:" + ime.engine.hasHwEngineInit());
                        hwEngineReady = ime.engine.hasHwEngineInit();
                    }
                    // Recognition needs a handwrite keyboard, a non-empty engine session and an
                    // initialised handwriting engine; if any is missing, control falls through to
                    // the warning below.
                    if (hwEngineReady) {
                        if (result == null) {
                            ime.handwriteView.clearHandWriting();
                            return;
                        }
                        ime.handwriteView.clearHandWriting();
                        HandWriteView handWriteView = ime.handwriteView.mHandWriteView;
                        if (handWriteView != null) {
                            handWriteView.drawMode = 0;
                            handWriteView.initStrokePaint();
                        }
                        ime.engine.commit();
                        ime.inputStartNanos = System.nanoTime();
                        XtcImeEngineService engineService = ime.engine;
                        // 缩放为 48x48 灰度图，笔迹像素记为 0，背景记为 1
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, 48, 48, false);
                        Bitmap grayBitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.RGB_565);
                        Canvas grayCanvas = new Canvas(grayBitmap);
                        Paint grayPaint = new Paint();
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0F);
                        grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        grayCanvas.drawBitmap(scaledBitmap, 0.0F, 0.0F, grayPaint);
                        // 48 × 48 = 2304 pixels, one output byte each, in row order.
                        int[] pixels = new int[2304];
                        byte[] strokeData = new byte[2304];
                        grayBitmap.getPixels(pixels, 0, 48, 0, 0, 48, 48);
                        for (int i = 0; i < 2304; i++) {
                            // The alpha byte is masked off so only colour counts. The gray bitmap
                            // starts black and the transparent background adds nothing, so any
                            // pixel the stroke reached has nonzero RGB and becomes 0.
                            if ((pixels[i] &= 0xFFFFFF) > 0) {
                                strokeData[i] = 0;
                            } else {
                                strokeData[i] = 1;
                            }
                        }
                        engineService.onHandwrite(strokeData);
                        ime.updateShowInputText(-1);
                        ime.refreshCandidates();
                        InputModeManager.getInstance().recordInput(NativeInputMode.kInputModeHandwrite);
                        return;
                    }
                }
                Logger.warn("XtcImeService", "onDrawEnd return ! mHandWriteKeyboardView:" + ime.handwriteView);
            }

        }
    }

    /**
     * Declares no methods; the view reaches the IME by casting the listener to ImeDrawListener.
     */
    public interface OnDrawListener {
    }

    public void setColor(int colorInt) {
        strokeColor = colorInt;
    }


    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Read on every smoothLineTo call, so a new value applies from the next touch point.
     */
    public void setBezierThreshold(int bezierThreshold) {
        this.bezierThreshold = bezierThreshold;
    }

    /**
     * Returns null when there are no strokes. Otherwise all strokes are merged into one path and
     * shifted so the centre of their bounds lands on the view centre: in a 200x100 view, strokes
     * bounded by (20,10) and (60,50) have centre (40,30) and move by (60,20). The merged copy is
     * drawn with strokePaint on a transparent bitmap of the view's size, and the stored strokes
     * are not moved.
     */
    public Bitmap getResult() {
        if (strokes.size() == 0) {
            return null;
        } else {
            int width = getWidth();
            int height = getHeight();
            Bitmap inputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas inputBitmapCanvas = new Canvas(inputBitmap);
            inputBitmapCanvas.drawColor(Color.TRANSPARENT);
            Path targetPath = new Path();
            RectF rect = new RectF();
            Iterator iterator = strokes.iterator();

            while (iterator.hasNext()) {
                HandWriteView.Stroke stroke = (HandWriteView.Stroke) iterator.next();
                targetPath.addPath(stroke.path);
            }

            targetPath.computeBounds(rect, true);
            float pathCenterX = rect.centerX();
            float pathCenterY = rect.centerY();
            int viewCenterX = width / 2;
            int viewCenterY = height / 2;
            Matrix translateMatrix = new Matrix();
            translateMatrix.postTranslate(viewCenterX - pathCenterX, viewCenterY - pathCenterY);
            targetPath.transform(translateMatrix);
            if (strokePaint == null) {
                initStrokePaint(); // 创建画笔
            }
            inputBitmapCanvas.drawPath(targetPath, strokePaint);
            return inputBitmap;
        }
    }
}
