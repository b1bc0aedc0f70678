/*
 * Shows a full-width, bottom-anchored dialog for choosing a stroke color and width, plus a pen
 * type in pen mode, and stores the choices in the "pen_info" SharedPreferences. The constructor
 * used sets the mode and the listener that is told about changes. Each show() builds a fresh view
 * from the saved values and clamps the width into the range of the current type. The seek bar and
 * the two grids then update the working fields penColor, penSize and penType. The close button
 * reports those fields to the listener and saves them. getPenName sets baseSize as a side effect,
 * so it must run before baseSize is read.
 */
package com.almetix.apprevision;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class PenSettingDialog implements RevisionConstants {
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	private Dialog dialog = null;
	private boolean isPenMode = false;
	/**
	 * Working selection: createView seeds these fields, the seek bar and grids change them, and
	 * the close button reads them.
	 */
	private int penColor;
	private int penSize;
	private int penType;
	private PenSettingListener penListener = null;
	private PenSizeListener wordListener = null;
	/**
	 * Smallest width allowed for the current type, set only by getPenName; the seek bar's progress
	 * is an offset above this value.
	 */
	private int baseSize;
	private final int brushWidth = 70;
	private final int steelPenWidth = 2;
	private final int pencilWidth = 5;
	private final int watercolorWidth = 30;
	/**
	 * Seek bar maximum and the width span above baseSize; createView reads it, so a change takes
	 * effect at the next show().
	 */
	private int widthRange = 30;
	private Context context = null;

	private static final int[] PEN_COLORS = new int[] { Color.argb(255, 0x2C, 0x98, 0x8C), Color.argb(255, 0x30, 0x73, 0xAA),
			Color.argb(255, 0x8B, 0x1A, 0x63), Color.argb(255, 0x70, 0x65, 0x59), Color.argb(255, 0x28, 0x24, 0x25), Color.argb(255, 0xe2, 0xe2, 0xe2), Color.argb(255, 0xdb, 0x58, 0x32),
			Color.argb(255, 0x81, 0xb8, 0x45), Color.RED, Color.GREEN };

	/**
	 * Pen mode: closing reports color, size and type to PenSettingListener and uses the
	 * "color_name"/"size_name" keys.
	 */
	public PenSettingDialog(Context context, PenSettingListener penListener) {
		this.context = context;
		this.penListener = penListener;
		this.isPenMode = true;
		loadPreferences();
	}

	/**
	 * Word mode: the type grid is hidden, baseSize is 15 and the "word_color"/"word_size" keys are
	 * used; the type is still re-saved under "type_name".
	 */
	public PenSettingDialog(Context context, PenSizeListener wordListener) {
		this.context = context;
		this.wordListener = wordListener;
		this.isPenMode = false;
		loadPreferences();
	}

	private Dialog createDialog(boolean isPen) {
		View view = createView(isPen);
		Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(view);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setAttributes(layoutParams);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		// Not cancelable, so the back key does not close it and the close button is the way out.
		dialog.setCancelable(false);
		return dialog;
	}

	public void show() {
		// A new Dialog replaces the field on each call, and the close button dismisses the one
		// held there.
		dialog = createDialog(isPenMode);
		dialog.show();
	}

	private void loadPreferences() {
		// Mode 0 is Context.MODE_PRIVATE; the single editor made here is reused by every save
		// method.
		prefs = context.getSharedPreferences("pen_info", 0);
		prefsEditor = prefs.edit();
	}

	/**
	 * Sets baseSize by type: 1 gives 70, 2 gives 5, 3 gives 30, and 0 or any other value gives 2
	 * with an empty name. Word mode then overrides this to 15 and returns an empty name.
	 */
	private String getPenName(int type, boolean isPen) {
		String name = "";
		switch (type) {
		case 1:
			baseSize = brushWidth;
			name = "毛笔";
			break;
		case 2:
			baseSize = pencilWidth;
			name = "铅笔";
			break;
		case 3:
			baseSize = watercolorWidth;
			name = "水彩笔";
			break;
		case 0:
		default:
			baseSize = steelPenWidth;
			break;
		}
		if (!isPen) {
			baseSize = 15;
			return "";
		}
		return name;
	}

	private View createView(final boolean isPen) {
		View setView = LayoutInflater.from(context).inflate(R.layout.pensetting, null);
		final TextView width = (TextView) setView.findViewById(R.id.width);
		final SeekBar seek = (SeekBar) setView.findViewById(R.id.seekset);
		final TextView textShow = (TextView) setView.findViewById(R.id.textshow);
		final Button bt_close = (Button) setView.findViewById(R.id.btn_close_setting);
		seek.setMax(widthRange);

		int color;
		int size;
		if (isPen) {
			color = getColorPref("color_name");
			size = (int) getSizePref("size_name");
		} else {
			color = getColorPref("word_color");
			size = (int) getSizePref("word_size");
		}
		penType = getTypePref("type_name");
		// Must come before the clamp below, because it sets the baseSize that the clamp uses.
		final String Name = getPenName(penType, isPen);
		// 将宽度限制在当前笔型的范围内
		if (size < baseSize) {
			size = baseSize;
		}
		// Example with type 1 (base 70) and widthRange 30: a stored 2 becomes 70 and a stored 120
		// becomes 100.
		if (size > baseSize + widthRange) {
			size = baseSize + widthRange;
		}

		width.setText(Name + "宽度:" + size);
		// Progress is the offset above the base; for example, pencil (base 5) at width 12 gives
		// progress 7.
		seek.setProgress(size - baseSize);
		textShow.setBackgroundColor(color);
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (penListener != null) {
						penListener.onSettingChanged(penColor, penSize, penType);
					}
					if (wordListener != null) {
						wordListener.onSizeChanged(penColor, penSize);
					}
					// Saving comes after the listener call; the type is saved in both modes.
					saveType(penType);
					saveColor(penColor);
					saveSize(penSize);
					dialog.dismiss();
				}
			}
		});
		final RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) textShow.getLayoutParams();
		// The preview strip's height is the width divided by 1.5, truncated; for example, width 30
		// gives 20 px.
		previewParams.height = (int) ((size) / 1.5);
		textShow.setLayoutParams(previewParams);
		// Seeded with the loaded, clamped values, so closing without any change reports and
		// re-saves those values.
		this.penColor = color;
		this.penSize = size;

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Called again so that baseSize matches penType after a type change, before the
				// progress is mapped back to a width.
				String sb = getPenName(penType, isPen);
				previewParams.height = (int) ((baseSize + progress) / 1.5);
				textShow.setLayoutParams(previewParams);
				penSize = baseSize + progress;
				width.setText(sb + "宽度：" + (progress + baseSize));
			}
		});
		GridView colorGrid = (GridView) setView.findViewById(R.id.pen_color_selector);
		colorGrid.setAdapter(new ColorAdapter(context));
		colorGrid.requestFocus();
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes PEN_COLORS directly, because ColorAdapter shows one
				// cell per entry in the same order.
				penColor = PEN_COLORS[position];
				textShow.setBackgroundColor(penColor);
			}
		});
		GridView typeGrid = (GridView) setView.findViewById(R.id.pen_type_selector);
		if (isPen) {
			typeGrid.setVisibility(View.VISIBLE);
			typeGrid.setAdapter(new TypeAdapter(context));
			typeGrid.requestFocus();
			typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid position is the type code; TypeAdapter's icon order lines up with
					// the cases in getPenName.
					penType = position;
					final String Name = getPenName(penType, isPen);
					// Picking a type resets the width to that type's base; for example, type 3
					// gives width 30 and progress 0.
					int sizeTemp = 0;
					if (baseSize > 0) {
						sizeTemp = baseSize;
					}
					if (sizeTemp > baseSize + widthRange) {
						sizeTemp = baseSize + widthRange;
					}
					width.setText(Name + "宽度：" + sizeTemp);
					previewParams.height = (int) (sizeTemp / 1.5);
					textShow.setLayoutParams(previewParams);
					// If the progress value changes, onProgressChanged also runs and sets the same
					// size.
					seek.setProgress(sizeTemp - baseSize);
					penSize = sizeTemp;

				}
			});
		} else {
			typeGrid.setVisibility(View.GONE);
		}

		return setView;
	}

	private void saveColor(int color) {
		if (isPenMode) {
			prefsEditor.putInt("color_name", color);// 保存当前的画笔颜色设置
		} else {
			prefsEditor.putInt("word_color", color);
		}
		// commit writes synchronously on the calling thread.
		prefsEditor.commit();

	}

	/**
	 * The width is an int but is stored as a float; getSizePref's caller truncates it back.
	 */
	private void saveSize(float size) {
		if (isPenMode) {
			prefsEditor.putFloat("size_name", size);// 保存当前的画笔粗细设置
		} else {
			prefsEditor.putFloat("word_size", size);
		}
		prefsEditor.commit();
	}

	private void saveType(int type) {
		prefsEditor.putInt("type_name", type);// 保存当前的画笔类型设置
		prefsEditor.commit();

	}

	private int getColorPref(String key) {

		// Black when nothing has been saved yet.
		return prefs.getInt(key, Color.BLACK);
	}

	private float getSizePref(String key) {
		// Defaults to steelPenWidth (2), which is the base of type 0.
		return prefs.getFloat(key, (float) steelPenWidth);

	}

	private int getTypePref(String key) {
		// Type 0 when nothing has been saved yet.
		return prefs.getInt(key, 0);
	}

	/**
	 * One cell per PEN_COLORS entry; the item and id are both the position.
	 */
	public class ColorAdapter extends BaseAdapter {
		private Context context;

		public ColorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return PEN_COLORS.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建单独的View控件，保存单个颜色

			ColorHolder holder = null;
			// Recycled cells keep their ColorHolder in the tag, so the ImageView lookup runs only
			// when a cell is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pencolor, null);

				holder = new ColorHolder();
				holder.colorView = (ImageView) convertView.findViewById(R.id.pen_color);
				convertView.setTag(holder);
			} else {
				holder = (ColorHolder) convertView.getTag();
			}
			holder.colorView.setBackgroundColor(PEN_COLORS[position]);
			return convertView;
		}

	}

	class ColorHolder {
		ImageView colorView;
	}

	/**
	 * Builds its ImageViews in code; the index of each icon is the pen type code it stands for.
	 */
	public class TypeAdapter extends BaseAdapter {
		private Context context;
		private Integer[] icons = new Integer[] { R.drawable.ballpen, R.drawable.brushpen, R.drawable.pencil, R.drawable.waterpen };

		public TypeAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return icons.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建单独的View控件，保存单个大小
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(this.context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(icons[position]);
			return imageView;
		}
	}

	/**
	 * Called once on close in pen mode, with the values that are then saved.
	 */
	public interface PenSettingListener {
		/**
		 * 设置更改的处理函数
		 * 
		 * @param selectedColor
		 *            选择的颜色
		 * @param brushSize
		 *            画笔粗细
		 * @param type
		 *            画笔样式
		 */
		public void onSettingChanged(int selectedColor, int brushSize, int type);
	}

	/**
	 * Called once on close in word mode; the type is not passed.
	 */
	public interface PenSizeListener {
		/**
		 * 笔大小/颜色/宽度 更改的处理函数
		 * 
		 * @param selectedColor
		 *            选择的颜色
		 * @param brushSize
		 *            画笔粗细
		 */
		public void onSizeChanged(int selectedColor, int brushSize);

	}

	public void setWidthRange(int widthRange) {
		this.widthRange = widthRange;
	}

}
