/*
 * Draws up to nine drawable resources as a grid three columns wide. setList decodes the ids into
 * bitmaps and asks for a redraw. onDraw then splits the measured size into equal cells and
 * stretches each bitmap to fill one cell.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnldPicView extends View {

	//存放图片
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	//存放传递过来的图片id
	private List<Integer> list;
	
	public AnldPicView(Context context) {
		super(context);
	}

	public AnldPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnldPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(){
		//先清空图片
		bitmaps.clear();
		int i =0;
		if(list!=null){
			//最多取9张图片
			for(int resId : list){
				// Ids after the ninth are ignored, so the grid never has more than three rows.
				if(i>=9){
					break;
				}else{
					Bitmap bp = BitmapFactory.decodeResource(getResources(), resId);
					bitmaps.add(bp);
				}
				i++;
			}
		}
	}
	
	/**
	 * 传递图片进来
	 * @param list 图片资源id
	 */
	public void setList(List<Integer> list){
		this.list = list;
		//重新初始化图片
		init();
		// This forces onDraw to run again with the newly decoded bitmaps.
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		//每个图片占一个宽,分成3份
		
		//每份高度多少
		//图片需要几行
		int row = (int) Math.ceil(bitmaps.size()/3.0);
		int i = bitmaps.size()%3;
		//控件宽高确定了
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		//没有图片时不画
		if(row == 0){
			return;
		}
		// With seven bitmaps, row is ceil(7/3) = 3, so each cell is a third of the height and a
		// third of the width.
		int everyHeight = height/row;
		int everyWidth = width/3;
		Paint p = new Paint();
		int currentRow = 0;//代表第几行,从0开始
		
		for(int index = 0; index < bitmaps.size(); index++){
			Bitmap bp = bitmaps.get(index);
			int owidth = bp.getWidth();
			int oheight = bp.getHeight();
			
			// Width and height are scaled separately, so a bitmap fills its cell exactly and does
			// not keep its aspect ratio.
			float scaleWidth = (float) everyWidth/owidth;
			float scaleHeight = (float)everyHeight/oheight;
			//压缩图片
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap newbm = Bitmap.createBitmap(bp, 0, 0, owidth, oheight, matrix, true);
			//判断第几列，那一列就画到那一列
			//如果是第一列的时候
			if(index%3 == 0){
				canvas.drawBitmap(newbm, 0, currentRow*everyHeight, p);
			}else if(index%3 == 1){
				//画到第二列
				canvas.drawBitmap(newbm, everyWidth, currentRow*everyHeight, p);
			}else{
				//画到第三列
				//一行画完换行
				canvas.drawBitmap(newbm, everyWidth*2, currentRow*everyHeight, p);
				currentRow++;
			}
			
		}
		
	}
	

}
