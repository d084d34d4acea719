/*
 * Draws a tag marker: a pulsing white dot on a ring, with up to three text labels joined to the
 * ring by leader lines. Setting texts, directly or through a LabelInfo, packs the non-blank ones
 * into displayText1..3 and counts them. That count picks a group of four layout styles. Measuring
 * then computes the view size, the ring centre and the line anchor points, and moves the view so
 * the ring centre sits on the recorded target point in the parent. onDraw draws the current style,
 * a tap on the ring moves to the next style in the same group, and a tap elsewhere goes to a
 * listener. The target point is kept in LabelInfo both as pixels and as a fraction of the parent's
 * size.
 */
package com.selberix.seller.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selberix.seller.R;

/**
 * The view is both its own click and touch handler. When registered as both, onTouch records where
 * the finger lifted and onClick uses that spot to tell a ring tap from an outer tap.
 */
public class LabelView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    /**
     * Style values are grouped by how many texts they show: 0 for none, 1 to 4 for one text, 10 to
     * 13 for two, 20 to 23 for three. changeStyle and checkOrderStyle test these numeric ranges,
     * so values inside a group must stay contiguous.
     */
    public static final int STYLE_NONE_TEXT = 0;
    public static final int STYLE_ONE_TEXT_1 = 1;
    public static final int STYLE_ONE_TEXT_2 = 2;
    public static final int STYLE_ONE_TEXT_3 = 3;
    public static final int STYLE_ONE_TEXT_4 = 4;

    public static final int STYLE_TWO_TEXT_1 = 10;
    public static final int STYLE_TWO_TEXT_2 = 11;
    public static final int STYLE_TWO_TEXT_3 = 12;
    public static final int STYLE_TWO_TEXT_4 = 13;

    public static final int STYLE_THREE_TEXT_1 = 20;
    public static final int STYLE_THREE_TEXT_2 = 21;
    public static final int STYLE_THREE_TEXT_3 = 22;
    public static final int STYLE_THREE_TEXT_4 = 23;

    /**
     * Both pulse animations run for 3 times this value, so one pulse lasts 1200 ms.
     */
    private static final int ANIMATION_EACH_OFFSET = 400;//毫秒
    private static final float ANIMATION_SCALE_MULTIPLE = 2.0f;//动画放大的倍数

    /**
     * Child ImageView showing a solid disc of radius r. It carries the pulse animation, and
     * onLayout centres it on centerX/centerY.
     */
    private ImageView dot;
    /**
     * 记录最后一次up动作的位置，用于判断用户点击的是中心位置还是外围位置
     */
    private int lastX;
    private int lastY;
    /**
     * 标签当前的样式，最开始默认为无文本
     * 点击标签中心时会自动变换另一种样式
     * 只切换总数相同的文本样式
     */
    private int currStyle = STYLE_NONE_TEXT;
    /**
     * Raw texts as last set, possibly null or blank. Only checkDisplayText reads them, and it
     * packs them into the displayText fields in this order.
     */
    private String text1;
    private String text2;
    private String text3;
    /**
     * 记录指示点的位置，每次测量后按此位置重新放置标签
     */
    public int pointAtX;
    public int pointAtY;
    /**
     * 文本的数目由非空文本的数目决定，即displayTextCount
     * displayText1 2 3 可能为null,当displayTextCount=1时，不理会displayText2和displayText3
     */
    String displayText1;
    String displayText2;
    String displayText3;
    /**
     * Shared position and text record. setPointAt writes pxX/pxY into it, and pcX/pcY when the
     * parent has a size. setLabelInfo replaces the whole object.
     */
    private LabelInfo info;


    /******************用于配置画布的样式******************************/
    int defaultTextsize = 54 ;
    /**
     * Added on both sides of each text in getTextWidth, and used as the gap between a line's
     * anchor point and where the text starts.
     */
    int defaultTextPadding = 36;
    /**
     * 内容距离下方直线的高度
     */
    int defaultTextMarginBottom = 24;
    /**
     * 预约的样式，默认值为-1(表示无)
     * 当文本数目与此样式相符时，测量时将当前的样式修改为
     * 此变量的值，设置完成后再将此变量值改回-1
     */
    private int orderStyle = -1;
    /**
     * Ranges from 0 to 3 and is recomputed by every checkDisplayText call. A change resets
     * currStyle to the first style of the new group.
     */
    int displayTextCount = 0;
    /**
     * Width values include 2 * defaultTextPadding, and height values include
     * defaultTextMarginBottom. The geometry below relies on this, for example to leave room for a
     * text between a line's corner and its end.
     */
    int text1Width;
    int text1Height;
    int text2Width;
    int text2Height;
    int text3Width;
    int text3Height;
    /**
     * 控件的宽高
     */
    private int width;
    /**
     * Set by the measureStyle methods. measureCore hands them to setMeasuredDimension and copies
     * them into the layout params.
     */
    private int height;
    /**
     * 整个圆心的位置
     */
    int centerX;
    /**
     * Ring centre in the view's own coordinates. getPointAt and setPointAt add getX()/getY() to
     * convert it to parent coordinates.
     */
    int centerY;
    /**
     * 画布参数
     */
    int r=24;
    /**
     * With r = 24 this is (int)(1.5 * 24) = 36. The outer ring is a 72 px disc and centerRect is a
     * 72 px square.
     */
    int outerR= (int) (1.5 * r);
    int lineWidth=2;
    /**
     * 斜线的长度
     */
    int slantLength=r*5;
    /**
     * 斜边为slantLength的等腰直角三角形的直角边
     */
    int slantLengthSqrt= (int) (slantLength/Math.sqrt(2));

    /**
     * 斜线将文本从中心引出
     * point<Line>Corner：斜线与直线的交点
     * point<Line>End：直线的另一端
     */
    Point pointLine1Corner;
    /**
     * Anchor points are rebuilt on every measure. A style that does not set a corner, such as the
     * middle line in the vertical three-text styles, leaves the earlier Point object in place.
     */
    Point pointLine1End;
    Point pointLine2Corner;
    Point pointLine2End;
    Point pointLine3Corner;
    Point pointLine3End;
    /**
     * Square around the outer ring in view coordinates, used for ring hit tests. It stays null
     * until the first measure.
     */
    Rect centerRect;
    /**
     * 画布颜色
     */
    public int outerCircleColor = Color.LTGRAY;
    public int centerColor = Color.WHITE;
    public int lineColor = Color.WHITE;
    public int textColor = Color.WHITE;

    /**
     * When null, outer taps are ignored.
     */
    private OnOuterSideClickListener onOuterSideClickListener;

    /********************构造函数******************************************/
    public LabelView(Context context) {
        // Delegates with no attributes, so all sizes and colours come from the field defaults.
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        // Passes a default style attribute of 0, so no theme style is applied.
        super(context, attrs, 0);
        /**
         * ViewGroup默认不调用onDraw，需要开启绘制
         */
        setWillNotDraw(false);
        // The dot child is created and starts pulsing before any text or position exists, so even
        // an empty label shows a pulsing dot.
        initDot();

        // info must exist before any setter runs, because setPointAt writes into it during every
        // measure.
        info=new LabelInfo();
    }

    /******************画布 canvas**********************/

    private void changeStyle(){
        // The no-text style has no other style to switch to, so a tap on an empty label only
        // triggers the redraw-free no-op. Each block below moves to the next style in its group
        // and wraps the last back to the first: 4 becomes 1, and 12 becomes 13. Only one block can
        // match, because each result stays inside its own range.
        if (currStyle != STYLE_NONE_TEXT) {
            if (currStyle > STYLE_NONE_TEXT && currStyle < STYLE_ONE_TEXT_4) {
                currStyle++;
            } else if (currStyle == STYLE_ONE_TEXT_4) {
                currStyle = STYLE_ONE_TEXT_1;
            }
            if (STYLE_TWO_TEXT_1 <= currStyle && currStyle < STYLE_TWO_TEXT_4) {
                currStyle++;
            } else if (currStyle == STYLE_TWO_TEXT_4) {
                currStyle = STYLE_TWO_TEXT_1;
            }
            if (STYLE_THREE_TEXT_1 <= currStyle && currStyle < STYLE_THREE_TEXT_4) {
                currStyle++;
            } else if (currStyle == STYLE_THREE_TEXT_4) {
                currStyle = STYLE_THREE_TEXT_1;
            }
            // Remeasures so the size and anchors match the new style, which also moves the view to
            // keep the ring centre on the target point, and then redraws.
            measureCore(currStyle,currStyle);
            invalidate();
        }
    }
    /**
     * 将3个文本按顺序整理到displayText中
     * 如果文本总数变化，更新文本总数并重置样式
     *
     * @return 至少有一个非空文本时返回true
     */
    private boolean checkDisplayText() {
        // Packs the non-blank texts forward without gaps. For example, text1 null, text2 "A" and
        // text3 "B" give displayText1 "A", displayText2 "B" and a count of 2.
        boolean success = false;
        // The old count is captured before the reset so that a change can be detected at the end.
        int oldDisplayTextCount = displayTextCount;
        displayTextCount = 0;
        displayText1 = null;
        displayText2 = null;
        displayText3 = null;

        if (!isNull(text1)) {
            displayText1 = text1;
        }
        if (!isNull(text2)) {
            if (displayText1 == null) {
                displayText1 = text2;
            } else {
                displayText2 = text2;
            }
        }
        if (!isNull(text3)) {
            if (displayText1 == null) {
                displayText1 = text3;
            } else if (displayText2 == null) {
                displayText2 = text3;
            } else {
                displayText3 = text3;
            }
        }
        if (displayText1 == null) {
            displayTextCount = 0;
        } else if (displayText2 == null) {
            displayTextCount = 1;
        } else if (displayText3 == null) {
            displayTextCount = 2;
        } else {
            displayTextCount = 3;
        }

        // The style is reset only when the count changes. Replacing one text with another of the
        // same count keeps the current style.
        if (displayTextCount != oldDisplayTextCount) {
            onDisplayTextCountChange();
        }
        if (displayTextCount > 0) {
            success = true;
        }
        return success;
    }

    /**
     * 检查orderStyle符不符合当前需求
     */
    private boolean checkOrderStyle() {
        boolean success = false;
        // -1 means nothing is pending. An order whose group does not match the current count, such
        // as 3 while two texts are shown, returns false and stays pending until the count matches.
        if (orderStyle >= 0) {
            if (displayTextCount == 0 && orderStyle == STYLE_NONE_TEXT) {
                success = true;
            } else if (displayTextCount == 1) {
                if (orderStyle > STYLE_NONE_TEXT && orderStyle <= STYLE_ONE_TEXT_4) {
                    success = true;
                }
            } else if (displayTextCount == 2) {
                if (STYLE_TWO_TEXT_1 <= orderStyle && orderStyle <= STYLE_TWO_TEXT_4) {
                    success = true;
                }
            } else if (displayTextCount == 3) {
                if (STYLE_THREE_TEXT_1 <= orderStyle && orderStyle <= STYLE_THREE_TEXT_4) {
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Paint's default style is fill, so both circles are solid discs. The smaller centre disc
     * covers the middle of the outer one and leaves a ring of outerCircleColor. The dot child is
     * drawn on top afterwards, because a ViewGroup draws its children after onDraw.
     */
    private void drawNoText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);
    }

    /**
     * The leader runs diagonally from the centre to the corner, then horizontally left to End. The
     * text starts one padding right of End, with its baseline defaultTextMarginBottom above the
     * horizontal line, so it sits between End and the corner.
     */
    private void drawOneText1(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1End.x + defaultTextPadding, pointLine1Corner.y - defaultTextMarginBottom, paint);
    }

    /**
     * Mirror of style 1: the corner lies down and to the right of the centre, and the text starts
     * one padding right of the corner.
     */
    private void drawOneText2(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1Corner.x + defaultTextPadding, pointLine1Corner.y - defaultTextMarginBottom, paint);
    }

    /**
     * No diagonal: a single horizontal line runs from the centre left to End, and the text sits
     * above it at End plus padding.
     */
    private void drawOneText3(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        //直线
        canvas.drawLine(centerX, centerY, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1End.x + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);
    }

    /**
     * The text starts just right of the outer ring, at centerX + outerR + padding, above the
     * horizontal line that ends at End.
     */
    private void drawOneText4(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        //直线
        canvas.drawLine(centerX, centerY, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, centerX + outerR + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);
    }

    /**
     * Two leaders run left, one diagonally up and one diagonally down. Each text starts at its
     * line's left end.
     */
    private void drawTwoText1(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1End.x + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine2Corner.x, pointLine2Corner.y, paint);
        canvas.drawLine(pointLine2Corner.x, pointLine2Corner.y, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2End.x + defaultTextPadding, pointLine2End.y - defaultTextMarginBottom, paint);
    }

    /**
     * Both leaders run to the right, and each text starts at its corner.
     */
    private void drawTwoText2(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1Corner.x + defaultTextPadding, pointLine1Corner.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine2Corner.x, pointLine2Corner.y, paint);
        canvas.drawLine(pointLine2Corner.x, pointLine2Corner.y, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2Corner.x + defaultTextPadding, pointLine2Corner.y - defaultTextMarginBottom, paint);
    }

    /**
     * Same drawing calls as style 1. Here the measured corners lie straight above and below the
     * centre, so the first segments are vertical and the texts run left.
     */
    private void drawTwoText3(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1End.x + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine2Corner.x, pointLine2Corner.y, paint);
        canvas.drawLine(pointLine2Corner.x, pointLine2Corner.y, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2End.x + defaultTextPadding, pointLine2End.y - defaultTextMarginBottom
                , paint);
    }

    /**
     * Vertical first segments, as in style 3, but the horizontal segments and the texts run to the
     * right from the corners.
     */
    private void drawTwoText4(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1Corner.x + defaultTextPadding, pointLine1Corner.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine2Corner.x, pointLine2Corner.y, paint);
        canvas.drawLine(pointLine2Corner.x, pointLine2Corner.y, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2Corner.x + defaultTextPadding, pointLine2Corner.y - defaultTextMarginBottom
                , paint);
    }

    /**
     * Text1 goes up and left, text2 down and right, and text3 down and left. Text1 and text3 start
     * at their left ends, while text2 starts at its corner, which is its left end.
     */
    private void drawThreeText1(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1End.x + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine2Corner.x, pointLine2Corner.y, paint);
        canvas.drawLine(pointLine2Corner.x, pointLine2Corner.y, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2Corner.x + defaultTextPadding, pointLine2Corner.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine3Corner.x, pointLine3Corner.y, paint);
        canvas.drawLine(pointLine3Corner.x, pointLine3Corner.y, pointLine3End.x, pointLine3End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText3, pointLine3End.x + defaultTextPadding, pointLine3End.y - defaultTextMarginBottom, paint);
    }

    /**
     * Text1 and text3 sit on the right and start at their corners, with baselines taken from
     * End.y, which equals the corner's y. Text2 sits lower left and starts at its End.
     */
    private void drawThreeText2(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1Corner.x + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine2Corner.x, pointLine2Corner.y, paint);
        canvas.drawLine(pointLine2Corner.x, pointLine2Corner.y, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2End.x + defaultTextPadding, pointLine2End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine3Corner.x, pointLine3Corner.y, paint);
        canvas.drawLine(pointLine3Corner.x, pointLine3Corner.y, pointLine3End.x, pointLine3End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText3, pointLine3Corner.x + defaultTextPadding, pointLine3End.y - defaultTextMarginBottom, paint);
    }

    /**
     * Text3 sits above the centre and text1 below, both joined by vertical-then-horizontal leaders
     * running left. Text2's line goes straight left from the centre.
     */
    private void drawThreeText3(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1End.x + defaultTextPadding, pointLine1End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        //直线
        canvas.drawLine(centerX, centerY, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, pointLine2End.x + defaultTextPadding, pointLine2End.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine3Corner.x, pointLine3Corner.y, paint);
        canvas.drawLine(pointLine3Corner.x, pointLine3Corner.y, pointLine3End.x, pointLine3End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText3, pointLine3End.x + defaultTextPadding, pointLine3End.y - defaultTextMarginBottom, paint);
    }

    /**
     * Right-hand version of style 3. Text2's line goes straight right, and text2 is drawn from
     * centerX + padding rather than from the line's end.
     */
    private void drawThreeText4(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(r);
        paint.setColor(outerCircleColor);
        canvas.drawCircle(centerX, centerY, outerR, paint);
        paint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, r, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine1Corner.x, pointLine1Corner.y, paint);
        canvas.drawLine(pointLine1Corner.x, pointLine1Corner.y, pointLine1End.x, pointLine1End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText1, pointLine1Corner.x + defaultTextPadding, pointLine1Corner.y - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        //直线
        canvas.drawLine(centerX, centerY, pointLine2End.x, pointLine2End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText2, centerX + defaultTextPadding, centerY - defaultTextMarginBottom, paint);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        canvas.drawLine(centerX, centerY, pointLine3Corner.x, pointLine3Corner.y, paint);
        canvas.drawLine(pointLine3Corner.x, pointLine3Corner.y, pointLine3End.x, pointLine3End.y, paint);

        paint.setColor(textColor);
        //修改字体大小
        paint.setTextSize(defaultTextsize);
        canvas.drawText(displayText3, pointLine3Corner.x + defaultTextPadding, pointLine3Corner.y - defaultTextMarginBottom,
                paint);
    }

    /**
     * Converts the ring centre to parent coordinates using the view's position including
     * translation. This is the point setPointAt aimed at, up to integer truncation.
     */
    private Point getPointAt() {
        int x = (int) getX() + centerX;
        int y = (int) getY() + centerY;
        Log.d("pointAt:", x + "/" + y);
        return new Point(this, x, y);
    }

    /**
     * Height is the text's bounding-box height plus defaultTextMarginBottom, so a 40 px tall glyph
     * box gives 64. str must be non-null, because str.length() is called unguarded. Callers pass
     * displayText values that the current count guarantees are set.
     */
    private int getTextHeight(String str) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(defaultTextsize);
        paint.getTextBounds(str, 0, str.length(), bounds);
        int height = bounds.height() + defaultTextMarginBottom;
        return height;
    }

    /***********************尺寸******************************/
    private int getTextWidth(String str) {
        int width;
        if (isNull(str)) {
            width = 2 * defaultTextPadding;
        } else {
            //文本左右两侧的间距+文本的宽度
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setTextSize(defaultTextsize);
            paint.getTextBounds(str, 0, str.length(), bounds);
            width = bounds.width() + defaultTextPadding + defaultTextPadding;
        }
        return width;
    }

    /**********************原点 dot*****************************/
    private void initDot() {
        //用一个小圆点view来实现闪烁效果
        dot = new ImageView(getContext());
        // The dot is 2r = 48 px square, matching the bitmap, so the circle of radius r centred at
        // (r, r) fills the image edge to edge.
        dot.setLayoutParams(new LayoutParams(2 * r, 2 * r));
        Bitmap bitmap = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(r);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        dot.setImageBitmap(bitmap);
        addView(dot);
        // Must come after dot is assigned, because alwaysWave starts the animation on it.
        alwaysWave();//圆点闪烁
    }

    /**
     * 判断str是否是无效文本，即为null或只有空白时返回true，否则返回false
     *
     * @param str
     * @return
     */
    private boolean isNull(String str) {
        // Whitespace-only strings count as empty, so " " never becomes a display text and never
        // raises the count.
        return str == null || "".equals(str.trim());
    }

    /**
     * 测量中心点位置，并设置控件总尺寸（宽、高） ，
     * 之后根据此中心点位置设置各个文本的锚点位置
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    private void measureCore(int widthMeasureSpec, int heightMeasureSpec) {
        //设置 padding
        setPadding(60, 60, 60, 60);
        //测量前重新整理文本，并在符合时应用预约的样式
        checkDisplayText();
        // The pending style is checked only after the texts are packed, so it is applied only when
        // its group matches the current count.
        if (checkOrderStyle()) {
            useOrderStyle();
        }
        // A currStyle outside the listed values runs no measure method, and width, height and the
        // anchors keep their previous values.
        switch (currStyle) {
            case STYLE_NONE_TEXT:
                measureStyleNoText();
                break;
            case STYLE_ONE_TEXT_1:
                measureStyleOneText1();
                break;
            case STYLE_ONE_TEXT_2:
                measureStyleOneText2();
                break;
            case STYLE_ONE_TEXT_3:
                measureStyleOneText3();
                break;
            case STYLE_ONE_TEXT_4:
                measureStyleOneText4();
                break;
            case STYLE_TWO_TEXT_1:
                measureStyleTwoText1();
                break;
            case STYLE_TWO_TEXT_2:
                measureStyleTwoText2();
                break;
            case STYLE_TWO_TEXT_3:
                measureStyleTwoText3();
                break;
            case STYLE_TWO_TEXT_4:
                measureStyleTwoText4();
                break;
            case STYLE_THREE_TEXT_1:
                measureStyleThreeText1();
                break;
            case STYLE_THREE_TEXT_2:
                measureStyleThreeText2();
                break;
            case STYLE_THREE_TEXT_3:
                measureStyleThreeText3();
                break;
            case STYLE_THREE_TEXT_4:
                measureStyleThreeText4();
                break;
        }
        // The size comes only from the content; the parent's measure specs are not consulted. The
        // style method must run before the setPointAt below, so that the move uses the new centre.
        // Example: if the view sits at x = 100 and the new centerX is 316 while pointAtX is 500,
        // the view moves to x = 184.
        setMeasuredDimension(width, height);
        //每次测量后，需要按记录的指示点位置重新放置标签
        setPointAt(pointAtX, pointAtY);
        // Copies the size into the layout params so the parent lays the view out at the measured
        // size. The parent is then asked to lay out again.
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
        if (getParent() != null) {
            getParent().requestLayout();
        }
        //设置背景色
        setBackgroundColor(getResources().getColor(R.color.c_144588));
    }

    /**************************各个 measure-style 方法************************************/
    private void measureStyleNoText() {
        // With padding 60 and outerR 36, the centre is (96, 96) and the view is 192 by 192.
        centerX = getPaddingLeft() + outerR;
        centerY = getPaddingTop() + outerR;
        //控件的尺寸
        width = getPaddingLeft() + outerR * 2 + getPaddingRight();
        height = getPaddingTop() + outerR * 2 + getPaddingBottom();
        setCenterRect(centerX, centerY);
    }

    /**
     * slantLength is r * 5 = 120, and slantLengthSqrt is (int)(120 / √2) = 84, the horizontal and
     * vertical run of a 45° leader. With text1Width 172: centerX = 60 + 172 + 84 = 316, centerY =
     * 96, width = 412 and height = 240. The corner is (232, 180) and End is (60, 180), so the
     * text's left edge meets the left padding.
     */
    private void measureStyleOneText1() {
        //测量文本尺寸
        text1Width = getTextWidth(displayText1);
        /** 测量中心的位置
         * 中心的x为 左padding+text1Width+斜线的直角边距离
         * **/
        centerX = getPaddingLeft() + text1Width + slantLengthSqrt;
        //中心的y=上padding+半径距离
        centerY = getPaddingTop() + outerR;
        //控件的尺寸
        width = getPaddingLeft() + text1Width + slantLengthSqrt + outerR + getPaddingRight();
        height = getPaddingTop() + outerR + slantLengthSqrt+ getPaddingBottom();

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX - slantLengthSqrt;
        pointLine1Corner.y = centerY + slantLengthSqrt;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x - text1Width;
        pointLine1End.y = pointLine1Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * The ring is placed top-left at (96, 96). The corner is (180, 180), and End extends
     * text1Width further right, so a 172 px text ends at 352. That fits the 412 px width, leaving
     * the 60 px right padding.
     */
    private void measureStyleOneText2() {
        //测量文本尺寸
        text1Width = getTextWidth(displayText1);

        centerX = getPaddingLeft() + outerR;
        centerY = getPaddingTop() + outerR;
        //控件的尺寸
        width = getPaddingLeft() + text1Width + slantLengthSqrt + outerR + getPaddingRight();
        height = getPaddingTop() + outerR + slantLengthSqrt+ getPaddingBottom();

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX + slantLengthSqrt;
        pointLine1Corner.y = centerY + slantLengthSqrt;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x + text1Width;
        pointLine1End.y = pointLine1Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * centerY is offset by the text height rather than outerR, so there is room above the
     * horizontal line for the text. End.x = centerX - outerR - text1Width, which equals the left
     * padding. A 64 px text height puts the centre at y = 124.
     */
    private void measureStyleOneText3() {
        //测量文本尺寸
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        /** 测量中心的位置
         * x等于左padding+文本宽度+outerR
         * **/
        centerX = getPaddingLeft() + text1Width + outerR;
        //中心的y=上padding+文本高度
        centerY = getPaddingTop() + text1Height;
        //控件的尺寸
        width = centerX + outerR + getPaddingRight();
        height = centerY + outerR +getPaddingBottom();
        setCenterRect(centerX, centerY);

        pointLine1End = new Point(this);
        pointLine1End.x = centerX - outerR - text1Width;
        pointLine1End.y = centerY;

    }

    /**
     * The ring sits at the left, and End lies past the ring's right edge by the full text width.
     * The width adds that same text width after the ring.
     */
    private void measureStyleOneText4() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);

        centerX = getPaddingLeft() + outerR;
        centerY = getPaddingTop() + text1Height;
        width = centerX + outerR + text1Width + getPaddingRight();
        height = centerY + outerR +getPaddingBottom();
        setCenterRect(centerX, centerY);

        pointLine1End = new Point(this);
        pointLine1End.x = centerX + outerR + text1Width;

        pointLine1End.y = centerY;
    }

    /**
     * The height counts only text1Height above the upper corner, plus two 84 px diagonals. centerX
     * is based on the wider of the two texts, so the wider text's End lands on the left padding
     * and the narrower one stops short of it.
     */
    private void measureStyleTwoText1() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);

        height = getPaddingTop() + text1Height + slantLengthSqrt*2+ getPaddingBottom();
        width = getPaddingLeft()
                + Math.max(text1Width,text2Width)
                + slantLengthSqrt + outerR + getPaddingRight();
        centerX = getPaddingLeft() + Math.max(text1Width,text2Width) + slantLengthSqrt;
        centerY = getPaddingTop() + text1Height + slantLengthSqrt;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX - slantLengthSqrt;
        pointLine1Corner.y = centerY - slantLengthSqrt;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x - text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2Corner = new Point(this);
        pointLine2Corner.x = centerX - slantLengthSqrt;
        pointLine2Corner.y = centerY + slantLengthSqrt;
        pointLine2End = new Point(this);
        pointLine2End.x = pointLine2Corner.x - text2Width;
        pointLine2End.y = pointLine2Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Mirror of two-text style 1: the ring sits on the left, and both leaders and texts extend
     * right by their own widths. The width allows for the wider text.
     */
    private void measureStyleTwoText2() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        height = getPaddingTop() + text1Height + slantLengthSqrt*2+ getPaddingBottom();
        width = getPaddingLeft()
                + Math.max(text1Width,text2Width)
                + slantLengthSqrt + outerR + getPaddingRight();
        centerX = getPaddingLeft() + outerR;
        centerY = getPaddingTop() + text1Height + slantLengthSqrt;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX + slantLengthSqrt;
        pointLine1Corner.y = centerY - slantLengthSqrt;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x + text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2Corner = new Point(this);
        pointLine2Corner.x = centerX + slantLengthSqrt;
        pointLine2Corner.y = centerY + slantLengthSqrt;
        pointLine2End = new Point(this);
        pointLine2End.x = pointLine2Corner.x + text2Width;
        pointLine2End.y = pointLine2Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Uses the full 120 px slantLength for vertical first segments, so the corners sit exactly 120
     * px above and below the centre. centerX equals the left padding plus the wider text, and only
     * outerR is added to its right.
     */
    private void measureStyleTwoText3() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        height = getPaddingTop() + text1Height + slantLength *2+ getPaddingBottom();
        width = getPaddingLeft()
                + Math.max(text1Width, text2Width)
                + outerR + getPaddingRight();
        centerX = getPaddingLeft() + Math.max(text1Width, text2Width);
        centerY = getPaddingTop() + text1Height + slantLength;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX;
        pointLine1Corner.y = centerY - slantLength;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x - text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2Corner = new Point(this);
        pointLine2Corner.x = centerX;
        pointLine2Corner.y = centerY + slantLength;
        pointLine2End = new Point(this);
        pointLine2End.x = pointLine2Corner.x - text2Width;
        pointLine2End.y = pointLine2Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Vertical version with the ring on the left. Texts start at the corners, which share centerX,
     * and the width allows for the wider text.
     */
    private void measureStyleTwoText4() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        height = getPaddingTop() + text1Height + slantLength *2+ getPaddingBottom();
        width = getPaddingLeft()
                + Math.max(text1Width, text2Width)
                + outerR + getPaddingRight();
        centerX = getPaddingLeft() + outerR;
        centerY = getPaddingTop() + text1Height + slantLength;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX;
        pointLine1Corner.y = centerY - slantLength;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x + text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2Corner = new Point(this);
        pointLine2Corner.x = centerX;
        pointLine2Corner.y = centerY + slantLength;
        pointLine2End = new Point(this);
        pointLine2End.x = pointLine2Corner.x + text2Width;
        pointLine2End.y = pointLine2Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Two texts, 1 and 3, share the left side, so the left extent is the wider of them. Text2 lies
     * on the right past two diagonals. Example: widths 172, 100 and 150 give width = 60 + 172 +
     * 168 + 100 + 60 = 560 and centerX = 60 + 172 + 84 = 316.
     */
    private void measureStyleThreeText1() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        text3Width = getTextWidth(displayText3);
        text3Height = getTextHeight(displayText3);
        //控件的尺寸
        height = getPaddingTop()
                + text1Height
                + slantLengthSqrt * 2
                + getPaddingBottom();
        //left有可能是text3的长度
        width = getPaddingLeft()
                + Math.max(text1Width, text3Width)
                + slantLengthSqrt * 2
                + text2Width
                + getPaddingRight();
        centerX = getPaddingLeft() + Math.max(text1Width, text3Width) + slantLengthSqrt;
        centerY = getPaddingTop() + text1Height + slantLengthSqrt;


        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX - slantLengthSqrt;
        pointLine1Corner.y = centerY - slantLengthSqrt;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x - text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2Corner = new Point(this);
        pointLine2Corner.x = centerX + slantLengthSqrt;
        pointLine2Corner.y = centerY + slantLengthSqrt;
        pointLine2End = new Point(this);
        pointLine2End.x = pointLine2Corner.x + text2Width;
        pointLine2End.y = pointLine2Corner.y;

        pointLine3Corner = new Point(this);
        pointLine3Corner.x = centerX - slantLengthSqrt;
        pointLine3Corner.y = centerY + slantLengthSqrt;
        pointLine3End = new Point(this);
        pointLine3End.x = pointLine3Corner.x - text3Width;
        pointLine3End.y = pointLine3Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Text2 alone is on the left, so centerX is based on text2Width. Texts 1 and 3 extend right
     * from corners 84 px right of the centre.
     */
    private void measureStyleThreeText2() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        text3Width = getTextWidth(displayText3);
        text3Height = getTextHeight(displayText3);

        height = getPaddingTop() + text1Height + slantLengthSqrt *2+ getPaddingBottom();
        width = getPaddingLeft()
                + Math.max(text1Width,text3Width)
                + slantLengthSqrt*2 + text2Width + getPaddingRight();
        centerX = getPaddingLeft() + text2Width + slantLengthSqrt;
        centerY = getPaddingTop() + text1Height + slantLengthSqrt;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX + slantLengthSqrt;
        pointLine1Corner.y = centerY - slantLengthSqrt;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x + text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2Corner = new Point(this);
        pointLine2Corner.x = centerX - slantLengthSqrt;
        pointLine2Corner.y = centerY + slantLengthSqrt;
        pointLine2End = new Point(this);
        pointLine2End.x = pointLine2Corner.x - text2Width;
        pointLine2End.y = pointLine2Corner.y;

        pointLine3Corner = new Point(this);
        pointLine3Corner.x = centerX + slantLengthSqrt;
        pointLine3Corner.y = centerY + slantLengthSqrt;
        pointLine3End = new Point(this);
        pointLine3End.x = pointLine3Corner.x + text3Width;
        pointLine3End.y = pointLine3Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Text3 sits on the top leader and text1 on the bottom one, so the top space is text3Height.
     * All three texts end at centerX on the left side, which is why centerX is offset by the
     * widest of them. Line2 has only an End, straight left of the centre.
     */
    private void measureStyleThreeText3() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        text3Width = getTextWidth(displayText3);
        text3Height = getTextHeight(displayText3);

        int textWidth=Math.max(text1Width, Math.max(text2Width, text3Width));
        height = getPaddingTop() + text3Height + slantLength *2+ getPaddingBottom();
        width = getPaddingLeft()+textWidth+outerR +getPaddingRight();
        centerX = textWidth + getPaddingLeft();
        centerY = getPaddingTop() + text3Height + slantLength;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX;
        pointLine1Corner.y = centerY + slantLength;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x - text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2End = new Point(this);
        pointLine2End.x = centerX -text2Width;
        pointLine2End.y = centerY;

        pointLine3Corner = new Point(this);
        pointLine3Corner.x = centerX;
        pointLine3Corner.y = centerY - slantLength ;
        pointLine3End = new Point(this);
        pointLine3End.x = pointLine3Corner.x - text3Width;
        pointLine3End.y = pointLine3Corner.y;
        setCenterRect(centerX, centerY);
    }

    /**
     * Right-hand version of three-text style 3. The ring sits at the left padding, and the texts
     * extend right by their own widths, with room for the widest.
     */
    private void measureStyleThreeText4() {
        text1Width = getTextWidth(displayText1);
        text1Height = getTextHeight(displayText1);
        text2Width = getTextWidth(displayText2);
        text2Height = getTextHeight(displayText2);
        text3Width = getTextWidth(displayText3);
        text3Height = getTextHeight(displayText3);

        int textWidth=Math.max(text1Width, Math.max(text2Width, text3Width));
        height = getPaddingTop() + text3Height + slantLength *2+ getPaddingBottom();
        width = getPaddingLeft() + textWidth+outerR +getPaddingRight();
        centerX = getPaddingLeft() + outerR;
        centerY = getPaddingTop() + text3Height + slantLength;

        pointLine1Corner = new Point(this);
        pointLine1Corner.x = centerX;
        pointLine1Corner.y = centerY + slantLength;
        pointLine1End = new Point(this);
        pointLine1End.x = pointLine1Corner.x + text1Width;
        pointLine1End.y = pointLine1Corner.y;

        pointLine2End = new Point(this);
        pointLine2End.x = centerX + text2Width;
        pointLine2End.y = centerY;

        pointLine3Corner = new Point(this);
        pointLine3Corner.x = centerX;
        pointLine3Corner.y = centerY - slantLength ;
        pointLine3End = new Point(this);
        pointLine3End.x = pointLine3Corner.x + text3Width;
        pointLine3End.y = pointLine3Corner.y;
        setCenterRect(centerX, centerY);
    }

    /********************************************************************************/

    private void onDisplayTextCountChange() {
        // Maps the new count to the first style of its group, for example a count of 2 to
        // STYLE_TWO_TEXT_1.
        switch (displayTextCount) {
            case 0:
                currStyle = STYLE_NONE_TEXT;
                break;
            case 1:
                currStyle = STYLE_ONE_TEXT_1;
                break;
            case 2:
                currStyle = STYLE_TWO_TEXT_1;
                break;
            case 3:
                currStyle = STYLE_THREE_TEXT_1;
                break;
        }
    }

    /**
     * 根据centerX,centerY，设置中心点矩形
     * @param centerX
     * @param centerY
     */
    private void setCenterRect(int centerX, int centerY) {
        // Square of side 2 * outerR = 72 around the centre, in view coordinates.
        centerRect = new Rect(centerX - outerR, centerY - outerR, outerR + centerX, outerR + centerY);
    }

    /**
     * 根据px 计算pc
     * @param pxX
     * @param pxY
     */
    private void updatePcXandPcY(float pxX, float pxY) {
        // Stores the position as a fraction of the parent's size: 540 px in a 1080 px wide parent
        // gives 0.5. Before the parent has been laid out its size is 0, and the earlier fractions
        // are kept. The cast assumes the parent is a ViewGroup.
        if (getParent() != null) {
            float parentWidth = ((ViewGroup) getParent()).getWidth();
            float parentHeight = ((ViewGroup) getParent()).getHeight();
            if (parentWidth > 0 && parentHeight > 0) {
                info.pcX = pxX / parentWidth;
                info.pcY = pxY / parentHeight;
            }
        }
    }
    private void useOrderStyle() {
        // The order is used once: after it is applied it is cleared to -1, so later count changes
        // fall back to the default first style.
        currStyle = orderStyle;
        orderStyle = -1;
    }

    /**
     * 此方法 将标签添加到指定容器，并且设置中心的位置
     * @param viewGroup
     * @param xpx
     * @param ypx
     */
    public void addTo(ViewGroup viewGroup, int xpx, int ypx) {
        // The view is added first, so setPointAt can read the parent's size when computing
        // fractions.
        viewGroup.addView(this);
        setPointAt(xpx, ypx);
    }

    public void alwaysWave() {
        // Both animations repeat forever. The set's 1200 ms duration applies to both children, and
        // the scale pivots on the dot's own centre, so the dot grows to twice its size while
        // fading towards 0.1 alpha.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, ANIMATION_SCALE_MULTIPLE, 1.0f, ANIMATION_SCALE_MULTIPLE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(3 * ANIMATION_EACH_OFFSET);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(3 * ANIMATION_EACH_OFFSET);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        dot.startAnimation(animationSet);
    }

    /**
     * 将 title input合并
     * @param titleText
     * @param inputText
     * @return
     */
    public String combineTitleNInput(String titleText, String inputText) {
        // Returns null when both parts are blank, so the result counts as an empty text. Otherwise
        // it returns whichever part is non-blank, or both joined by one space, such as "Size" and
        // "XL" giving "Size XL". Parts are not trimmed.
        String str = null;
        if(isNull(titleText) && isNull(inputText)){
        }else if(isNull(titleText)){
            str = inputText;
        }else{
            if (isNull(inputText)) {
                str = titleText;
            } else {
                str = titleText + " " + inputText;
            }
        }
        return str;
    }

    /**
     * @return 中心点的坐标
     */
    public Point getCenter() {
        // Returns view-local coordinates, unlike getPointAt, which returns parent coordinates.
        return new Point(this, centerX, centerY);
    }

    public LabelInfo getLabelInfo() {
        // Refreshes the pixel position from where the view actually sits. The fractions are left
        // as last stored by setPointAt or setPointAtPercent.
        info.pxX = getPointAt().x;
        info.pxY = getPointAt().y;
        return info;
    }

    /**
     * 隐藏标签，View.gone
     */
    public void hide() {
        // GONE also removes the label from its parent's layout, not just from view.
        setVisibility(GONE);
    }

    /**
     * @param newX
     * @param newY
     * @return 视图指定坐标 是否点击在中心点
     */
    public boolean isCenterClick(float newX, float newY) {
        // Takes parent coordinates and subtracts the view's position before testing centerRect, so
        // it needs at least one measure to have run.
        return centerRect.contains((int) (newX - getX()), (int) (newY - getY()));
    }

    /**
     * 为中心点的点击事件
     */
    public void onCenterClick() {
        changeStyle();
    }

    @Override
    /**点击事件*/
    public void onClick(View v) {
        // lastX/lastY come from MotionEvent.getX/getY and are therefore view-local, matching
        // centerRect's coordinates.
        if (centerRect.contains(lastX, lastY)) {
            onCenterClick();
        } else {
            onOuterSideClick();
        }
    }

    /**
     * 根据当前样式绘制标签
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Must stay in step with the switch in measureCore: each draw method reads the anchor
        // points that the matching measure method set.
        switch (currStyle) {
            case STYLE_NONE_TEXT:
                drawNoText(canvas);
                break;
            case STYLE_ONE_TEXT_1:
                drawOneText1(canvas);
                break;
            case STYLE_ONE_TEXT_2:
                drawOneText2(canvas);
                break;
            case STYLE_ONE_TEXT_3:
                drawOneText3(canvas);
                break;
            case STYLE_ONE_TEXT_4:
                drawOneText4(canvas);
                break;
            case STYLE_TWO_TEXT_1:
                drawTwoText1(canvas);
                break;
            case STYLE_TWO_TEXT_2:
                drawTwoText2(canvas);
                break;
            case STYLE_TWO_TEXT_3:
                drawTwoText3(canvas);
                break;
            case STYLE_TWO_TEXT_4:
                drawTwoText4(canvas);
                break;
            case STYLE_THREE_TEXT_1:
                drawThreeText1(canvas);
                break;
            case STYLE_THREE_TEXT_2:
                drawThreeText2(canvas);
                break;
            case STYLE_THREE_TEXT_3:
                drawThreeText3(canvas);
                break;
            case STYLE_THREE_TEXT_4:
                drawThreeText4(canvas);
                break;
        }
    }

    /**
     * The parameter r hides the field, so the field is read as this.r. Only the dot child is
     * placed, as a 48 px square centred on the ring.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = centerX - this.r;
        int top = centerY - this.r;
        int right = left + this.r * 2;
        int bottom = top + this.r * 2;
        dot.layout(left, top, right, bottom);
    }

    /**
     * Measuring always goes through measureCore, which also repositions the view and requests
     * layout from the parent.
     */
    @Override
    /**
     * 测量时需要把padding加上
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureCore(widthMeasureSpec, heightMeasureSpec);
    }

    public void onOuterSideClick() {
        // The listener gets this view so that one listener can serve several labels.
        if (onOuterSideClickListener != null) {
            onOuterSideClickListener.onOuterClick(this);
        }
    }

    @Override
    /**手指抬起，记录最后的位置，用于判断点击的是中心还是外围*/
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the event is not consumed and click detection still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
        }
        return false;
    }

    /**
     * 下一次样式将是此style
     *
     * @param orderStyle
     */
    public void orderStyle(int orderStyle) {
        // The order is stored unless currStyle equals the order already pending. While nothing is
        // pending (-1) it is always stored, because currStyle is never negative. It takes effect
        // at the next measure, and only if its group matches the text count.
        if (currStyle != this.orderStyle) {
            this.orderStyle = orderStyle;
        }
    }

    /**
     * 将标签置空
     */
    public void setEmpty() {
        // Does nothing when no text is shown. Each setter below remeasures, and the last one
        // brings the count to 0, which resets the style to no text.
        if (checkDisplayText()) {
            //调用了set方法，会updateView
            setText1(null);
            setText2(null);
            setText3(null);
            updateViewAfterSetText();
        }
    }

    public void setLabelInfo(LabelInfo info) {
        if (info != null) {
            this.info=info;
            // pxX, pxY, pcX and pcY are read into locals before the texts are set. Each setText
            // call remeasures, and measuring calls setPointAt with the old pointAtX and pointAtY,
            // which overwrites info.pxX and info.pxY, and pcX and pcY once the parent has a size.
            float pxX = info.pxX;
            float pxY = info.pxY;
            float pcX = info.pcX;
            float pcY = info.pcY;
            // Each call packs the texts, remeasures and moves the view, so the style settles on
            // the group for the final count.
            setText1(combineTitleNInput(info.title1Text, info.input1Text));
            setText2(combineTitleNInput(info.title2Text, info.input2Text));
            setText3(combineTitleNInput(info.title3Text, info.input3Text));
            //设置位置时，优先按照pc进行计算
            if (pcX > 0 && pcY > 0) {
                // A fraction wins when both parts are above 0. A value of 0 counts as unset here,
                // and so does -1. The fractional position is applied later, after the parent is
                // laid out.
                setPointAtPercent(pcX, pcY);
            } else {
                // Falls back to pixels only when both are positive, applying them immediately. If
                // neither form is valid, the view stays where measuring left it.
                if (pxX > 0 && pxY > 0) {
                    setPointAt(pxX, pxY);
                }
            }
        }
    }

    /**
     * 设置点击外围时的监听器
     * @param onOuterSideClickListener
     */
    public void setOnOuterSideClickListener(OnOuterSideClickListener onOuterSideClickListener) {
        this.onOuterSideClickListener = onOuterSideClickListener;
    }

    /**
     * 标签导航指向指定的位置，即小圆的位置
     *
     * @param x
     * @param y
     */
    public void setPointAt(float x, float y) {
        //记录原始值
        pointAtX = (int) x;
        pointAtY = (int) y;

        // Pixels are stored as given, before integer truncation; pointAtX/pointAtY keep the
        // truncated copy that each later measure reuses.
        info.pxX = x;
        info.pxY = y;
        //中心点在父视图中的位置
        int centerInParentX = (int) getX() + centerX;
        // Worked example: at x = 100 with centerX = 316, the centre is at 416 in the parent. For a
        // target of 500 the view moves by 500 - 416, to 184, putting the centre at 500.
        int centerInParentY = (int) getY() + centerY;
        // The ratio is that of the target point x and y, where the move below puts the centre.
        updatePcXandPcY(x, y);
        //*************保存完比率，再移动控件使中心点落在指定位置*************************
        setX(getX() + x - centerInParentX);
        setY(getY() + y - centerInParentY);
    }

    /**
     *
     * @param xpc 描述按比率方式的 指示点坐标
     * @param ypc
     * post(runnable)方式，等父容器布局完成后再按比率计算位置
     */
    public void setPointAtPercent(float xpc, float ypc) {
        // The fractions are saved at once, but pixels are only computed when the posted task runs
        // on the view's message queue, after any pending layout.
        info.pcX = xpc;
        info.pcY = ypc;
        post(new PointAtPercentRunnable(this, xpc, ypc));
    }

    public void setText1(String text1) {
        // Each setter remeasures and moves the view at once, so three setters in a row remeasure
        // three times.
        this.text1 = text1;
        checkDisplayText();
        updateViewAfterSetText();
    }

    public void setText2(String text2) {
        this.text2 = text2;
        checkDisplayText();
        updateViewAfterSetText();
    }

    public void setText3(String text3) {
        this.text3 = text3;
        checkDisplayText();
        updateViewAfterSetText();
    }

    /**
     * 显示标签，设置为visible
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 设置文本后重新测量并重绘
     */
    public void updateViewAfterSetText() {
        // Passes currStyle only because measureCore needs two int arguments. The style that gets
        // drawn is decided inside measureCore after the texts are packed.
        measureCore(currStyle, currStyle);
        invalidate();
    }
    public void wave() {
        // Same pulse as alwaysWave, but repeated 5 times, so it plays 6 cycles of 1200 ms.
        // Starting it replaces the endless pulse on the dot, which then stops pulsing when this
        // one ends.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, ANIMATION_SCALE_MULTIPLE, 1.0f, ANIMATION_SCALE_MULTIPLE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(3 *ANIMATION_EACH_OFFSET);
        scaleAnim.setRepeatCount(5);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setRepeatCount(5);
        animationSet.setDuration(3 * ANIMATION_EACH_OFFSET);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        dot.startAnimation(animationSet);
    }

    /**
     * Plain data record: three title/input pairs, which setLabelInfo joins into the three texts,
     * plus the target position.
     */
    public static class LabelInfo {
        public String title1Text;
        public String title2Text;
        public String title3Text;

        public String input1Text;
        public String input2Text;
        public String input3Text;
        /**
         * 标签指示点在父视图中的位置
         * px为像素位置，pc为百分比位置，-1表示未设置
         * setLabelInfo时优先按照百分比设置，百分比无效时按照像素位置
         */
        public float pxX = -1f;
        public float pxY = -1f;
        public float pcX = -1f;
        public float pcY = -1f;
        /**
         * 描述标签的编辑行为：修改、添加、删除
         */
        public static int EDIT_ACTION_MODIFY = 0;
        /**
         * Static and mutable, so writing to them changes the values for every LabelInfo.
         * editAction holds one of them.
         */
        public static int EDIT_ACTION_ADD = 1;
        public static int EDIT_ACTION_DEL = 2;
        public int editAction;

    }

    /**
     * Called from onOuterSideClick when a tap lands outside centerRect.
     */
    public interface OnOuterSideClickListener {

        void onOuterClick(LabelView labelView);
    }

    /**
     * Mutable integer point tied to the label it belongs to. The one-argument constructor leaves x
     * and y at 0 until the caller assigns them.
     */
    public static class Point {
        public int x;
        public int y;
        final LabelView owner;

        public Point(LabelView owner, int x, int y) {
            this.owner = owner;
            this.x = x;
            this.y = y;
        }

        public Point(LabelView owner) {
            this.owner = owner;

        }
    }

    /**
     * Deferred positioning task that turns fractions into pixels once the parent has a size.
     */
    static class PointAtPercentRunnable implements Runnable {
        final LabelView owner;
        private float xpc;
        private float ypc;

        public PointAtPercentRunnable(LabelView owner, float xpc, float ypc) {
            this.owner = owner;
            this.xpc = xpc;
            this.ypc = ypc;
        }

        @Override
        public void run() {
            // Acts only when the parent is a RelativeLayout; any other parent leaves the view
            // where it is. Example: 0.5 of a 1080 px wide parent becomes x = 540, which is then
            // handed to setPointAt, and setPointAt also refreshes the stored fractions.
            if (owner.getParent() != null) {
                if ((owner.getParent() instanceof RelativeLayout)) {
                    RelativeLayout parent = (RelativeLayout) owner.getParent();
                    float x = parent.getWidth() * xpc;
                    float y = parent.getHeight() * ypc;
                    owner.setPointAt(x, y);
                }
            }
        }
    }
}
