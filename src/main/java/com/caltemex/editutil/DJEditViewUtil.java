/*
 * Builds the dialog content views used to edit a DJContentView: a paged month calendar for date
 * nodes, a text box for text and numeric nodes, a delete confirmation, and a drop-down for combo
 * nodes. The caller builds a view with one of the create methods and passes it to showDialog or
 * showSizedDialog, which store the AlertDialog in the dialog field. Each button handler writes to
 * djView, refreshes it, then dismisses the dialog and clears that field. The calendar also keeps
 * the chosen year, month and day and the pager's current page on this object.
 */
package com.caltemex.editutil;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.showpdf.DJContentView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DJEditViewUtil {

    /**
     * Width and height in pixels that showSizedDialog forces on the dialog window.
     */
    private static final int DIALOG_WIDTH = 500;
    private static final int DIALOG_HEIGHT = 500;
    private static final int PANEL_HEIGHT = 600;
    private static final int PANEL_WIDTH = 400;
    
    /**
     * Equal to LayoutParams.WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    public static final int WRAP = -2;
    public static final int MATCH = -1;
    
    private Context context;
    /**
     * The last dialog shown. Handlers dismiss it and set it to null, so a second tap on a button
     * finds nothing to dismiss.
     */
    private AlertDialog dialog;
    private static final String[] WEEK_DAY_NAMES = {"周日", "周一", "周二", "周三",  
        "周四", "周五", "周六" };
    private CalendarViewAdapter<CalendarCard> adapter;
    /**
     * The starting page lies far inside the endless pager so the user can swipe back. Since 498 %
     * 3 is 0, the first page shown is cards[0].
     */
    private int currentPage = 498;
    private SildeDirection slideDirection = SildeDirection.NO_SILDE;
    private CalendarCard[] cards;
    
    /**
     * Zero in all three fields means no date has been set yet. createCalendarView fills them from
     * its input, and each date selection updates them.
     */
    private int year=0;
    private int month=0;
    private int day=0;
    
    public DJEditViewUtil(){
    	resetDate();
    }
    
    public DJEditViewUtil(Context context) {
        this.context = context;
        resetDate();
    }
    
    public void resetDate(){
    	this.year=0;
    	this.month=0;
    	this.day=0;
    }
   
    public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}
	
	public void setDay(int day) {
		this.day = day;
	}
	
    /**
     * Shows the dialog first, then overrides the window's width and height with DIALOG_WIDTH and
     * DIALOG_HEIGHT.
     */
    public AlertDialog showSizedDialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DIALOG_WIDTH;
        lp.height = DIALOG_HEIGHT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
    
    /**
     * Keeps the default window size, and a touch outside the dialog cancels it.
     */
    public AlertDialog showDialog(final View view) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);  
    	builder.setView(view);
    	dialog = builder.show();
    	dialog.getWindow().getAttributes();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
  
    /**
     * Expects date as yyyy-MM-dd. An empty value or one starting with "errorcode" falls back to
     * today. Splitting on "-" turns "2016-08-05" into 2016, 8 and 5; input in any other shape
     * throws from parseInt or the array index.
     */
    public View createCalendarView(String date,final DJContentView djView) {
    	final String todate;
    	if(TextUtils.isEmpty(date)||date.startsWith("errorcode")){
    		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
    		todate = format.format(new Date());  
    	}else{
    		todate=date;
    	}
    	String[] dateParts =todate.split("-");
    	this.year = Integer.parseInt(dateParts[0]);
        this.month = Integer.parseInt(dateParts[1]);
        this.day = Integer.parseInt(dateParts[2]);
        LinearLayout mainLayout = createLayout(MATCH, MATCH, 0, LinearLayout.VERTICAL);
	    mainLayout.setBackgroundColor(Color.parseColor("#CCE8CF"));
	    mainLayout.setPadding(5, 5, 5, 5);
        final TextView head = new TextView(context);
        head.setLayoutParams(new LinearLayout.LayoutParams(MATCH, WRAP));
        head.setGravity(Gravity.CENTER);
        head.setBackgroundColor(Color.parseColor("#99B4D1"));
        // Placeholder text, replaced whenever a card reports onMonthChanged.
        head.setText("2016年8月");
        // The weight lets the calendar fill the height left between the header and the today
        // label.
        LinearLayout calendarLayout = createLayout(MATCH, MATCH, 1000, LinearLayout.VERTICAL);
        LinearLayout weekDayLayout = createLayout(MATCH, WRAP, 0, LinearLayout.HORIZONTAL);
        for(int i=0;i<WEEK_DAY_NAMES.length;i++){
        	TextView day = new TextView(this.context);
        	// Zero width with equal weights splits the row into seven equal columns.
        	day.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP, 1000));
        	day.setGravity(Gravity.CENTER);
        	day.setTextColor(Color.parseColor("#99B4D1"));
        	day.setText(WEEK_DAY_NAMES[i]);
        	day.setTextSize(12);
        	weekDayLayout.addView(day);
        }
        View weekDayViewLine = new View(this.context);
        weekDayViewLine.setLayoutParams(new LinearLayout.LayoutParams(MATCH, 1));
        weekDayViewLine.setBackgroundColor(Color.BLACK);
        
        // Three cards are enough for the adapter to cycle through: the visible page and one on
        // each side.
        CalendarCard[] cards = new CalendarCard[3];
        for (int i = 0; i < cards.length; i++) {  
            cards[i] = new CalendarCard(this, this.context,  
                    new CalendarCard.DateListener() {
  
                        @Override  
                        public void onDateSelected(CustomDate date) {
                            DJEditViewUtil.this.setYear(date.year);
                            DJEditViewUtil.this.setMonth(date.month);
                            DJEditViewUtil.this.setDay(date.day);
                            // Builds yyyyMMdd with zero-padded month and day, so 2016, 8 and 5
                            // give "20160805".
                            String stryear = ""+date.year;
                            String strmonth = ""+date.month;
                            String strday = ""+date.day;
                            if(strmonth.length()==1){
                            	strmonth="0"+strmonth;
                            }
                            if(strday.length()==1){
                            	strday="0"+strday;
                            }
                            String strdate = stryear+strmonth+strday;
                            // A plain date node stores the digits as they are, and a Chinese date
                            // node stores the result of djView.dateTransform. Any other node gets
                            // no value but is still refreshed.
                            if(djView.isDateNode(djView.currNodeName)){
                    	       djView.setValue(djView.currNodeName, strdate);
                            }else if(djView.isChineseDateNode(djView.currNodeName)){
                    		   String chineseDate = djView.dateTransform(strdate);
                    		   djView.setValue(djView.currNodeName, chineseDate);
                            }
                            djView.freshPDF();
                            if(dialog!=null){
                        		dialog.dismiss();
                        		dialog=null;
                        	}
                        }  
  
                        @Override  
                        public void onMonthChanged(CustomDate date) {
                        	head.setText(date.getYear() + "年" + date.month + "月");
                        }
                    });  
        }  
        adapter = new CalendarViewAdapter<CalendarCard>(cards); 
        ViewPager calendarPager = new ViewPager(this.context);
        calendarPager.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH));
        calendarPager.setAdapter(adapter);
        // The start page is set before the listener is attached, so this first selection triggers
        // no slide.
        calendarPager.setCurrentItem(currentPage);
        calendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The direction must be worked out before updateSlideDirection overwrites
				// currentPage with the new position.
				updateSlideDirection(position);
				applyPageSlide(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        
        calendarLayout.addView(weekDayLayout);
        calendarLayout.addView(weekDayViewLine);
        calendarLayout.addView(calendarPager);
        Calendar calendar = Calendar.getInstance();
        // Adds one because Calendar.MONTH is 0-based.
        String currDateLabel = "今天："+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);
        TextView currDate = new TextView(this.context);
        currDate.setLayoutParams(new LinearLayout.LayoutParams(MATCH, WRAP));
        currDate.setGravity(Gravity.CENTER);
        currDate.setText(currDateLabel);
        mainLayout.addView(head);
        mainLayout.addView(calendarLayout);
        mainLayout.addView(currDate);

        return mainLayout;
    }
    
    /**
     * Compares the new position with the previous one. If they are equal, the old direction is
     * left as it was.
     */
    private void updateSlideDirection(int position){
    	if(position>currentPage){
    		slideDirection = SildeDirection.RIGHT;
    	}else if(position<currentPage){
    		slideDirection = SildeDirection.LEFT;
    	}
        currentPage=position;
    }
    
    /**
     * The card now shown is cards[position % 3]. For example, moving from 498 to 499 sets RIGHT
     * and calls cards[1].rightSlide(). The direction is reset afterwards, so a later call with no
     * movement does nothing.
     */
    private void applyPageSlide(int position){
    	cards = adapter.getViews();
    	if(slideDirection == SildeDirection.RIGHT){
    		cards[position % cards.length].rightSlide();
    	}else if(slideDirection == SildeDirection.LEFT){
         	cards[position % cards.length].leftSlide();
         } 
    	slideDirection = SildeDirection.NO_SILDE;
    }

    
    /**
     * For nodetype 7, formatPanelType picks how the confirmed text is stored, and types 2 to 4
     * also switch the keyboard to decimal numbers. For nodetype 6, confirming creates a new note
     * holding the text.
     */
    public View createEditView(String initStr,final DJContentView djView, final int nodetype,final int formatPanelType){
    	LinearLayout mainLayout = createLayout(MATCH, MATCH, 0, LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.parseColor("#CCE8CF"));
        mainLayout.setPadding(5, 5, 5, 5);
        ScrollView scrollView = new ScrollView(context);
    	scrollView.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH, 1000));
    	final EditText edit = new EditText(context);
    	edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	if(nodetype == 7){
    		if(formatPanelType == 2||formatPanelType==3||formatPanelType==4){
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    		}
    	}
    	// Equal minimum and maximum keep the box at six lines; longer text scrolls inside it.
    	edit.setMinLines(6);
        edit.setMaxLines(6);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false); 
        edit.setVerticalScrollBarEnabled(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH,MATCH);
        lp.setMargins(0, 0, 0, 5);
        edit.setLayoutParams(lp);
    	edit.setBackgroundColor(Color.parseColor("#FFFFFF"));
    	if(!TextUtils.isEmpty(initStr)){
    		edit.setText(initStr);
    		
    	}
    	scrollView.addView(edit);
    	LinearLayout handlePanel = createLayout(MATCH, WRAP, 0, LinearLayout.HORIZONTAL);
    	handlePanel.setGravity(Gravity.CENTER_HORIZONTAL);
    	Button cancel = new Button(context);
    	cancel.setLayoutParams(new LinearLayout.LayoutParams(WRAP, WRAP, 100));
    	cancel.setText("取消");
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(dialog!=null){
            		dialog.dismiss();
            		dialog=null;
            	}
			}
		});
    	
    	Button confirm = new Button(context);
    	confirm.setLayoutParams(new LinearLayout.LayoutParams(WRAP, WRAP, 100));
    	confirm.setText("确定");
    	confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The text is trimmed before validation. If formatPanelType is 2, 3 or 4 and the
				// text is not numeric, nothing is written, but the view is still refreshed and the
				// dialog closed.
				String rightNum=edit.getText().toString().trim();
				boolean isNum = isValidNumber(rightNum);
				if(nodetype==7){
					if(formatPanelType==1){
						djView.setValue(djView.currNodeName,rightNum);
					}else if(formatPanelType == 2&&isNum){
						djView.setValue(djView.currNodeName,rightNum);
					}else if(formatPanelType == 3&& isNum){
						// isValidNumber accepts text with several dots, such as "1.2.3", which
						// parseDouble rejects. The catch logs it and leaves the node unchanged.
						try{
							Double d = Double.valueOf(Double.parseDouble(rightNum));
							// Math.round rounds halves upward, so "2.5" is stored as "3" and "2.4"
							// as "2".
							int round = (int) Math.round(d.doubleValue());
							djView.setValue(djView.currNodeName,round+"");
						}catch(NumberFormatException e){
							Log.d("caltemex", "not a number: "+rightNum);
						}
					}else if(formatPanelType == 4&& isNum){
						try{
							String amountInWord = djView.amountInWord(rightNum);
							djView.setValue(djView.currNodeName,amountInWord);
						}catch(NumberFormatException e){
							Log.d("caltemex", "not a number: "+rightNum);
						}
					}else if(formatPanelType==6){
						djView.setValueEx(djView.currNodeName,2,0,rightNum);
					}
				}else if(nodetype ==6){
					// The note name is "Edit" plus the current time to the second. The note is
					// placed on the current page at the clicked node's coordinates, and its font
					// properties and text are then set through that name.
					Date date = new Date();
					String note= "Edit"+new SimpleDateFormat("yyyyMMddHHmmss").format(date);
					djView.insertNote(note, 14, djView.getCurrPage(),djView.getClickNodeX(),djView.getClickNodeY(), 49000-djView.getClickNodeX(), 1000);
					djView.setValue(note, ":PROP:FACENAME:仿宋_GB2312");
					djView.setValue(note, ":PROP:FONTSIZE:16");
					djView.setValue(note, ":PROP:FONTBOLD:1");
					djView.setValue(note, edit.getText()+"");
				}
				// Runs on every branch, including those that wrote nothing.
				djView.freshPDF();
				if(dialog!=null){
            		dialog.dismiss();
            		dialog=null;
            	}
			}
		});
    	handlePanel.addView(cancel);
    	handlePanel.addView(confirm);
    	mainLayout.addView(scrollView);
    	mainLayout.addView(handlePanel);
    	return mainLayout;
    }
    
    /**
     * A weight of 0 means the layout parameters are built without a weight.
     */
    private LinearLayout createLayout(int layoutWidth,int layoutHeight,int weight,int orientation){
    	LinearLayout layout = new LinearLayout(this.context);
    	if(weight==0){
    		layout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
    	}else{
    		layout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight, weight));
    	}
    	layout.setOrientation(orientation);
    	return layout;
    }
    
    public View createDeleteView(final String currNodeName,final DJContentView djView){
    	LinearLayout mainLayout = createLayout(MATCH, MATCH, 0, LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.parseColor("#CCE8CF"));
        mainLayout.setPadding(5, 5, 5, 5);
        TextView contextView = new TextView(context);
        contextView.setText("删除选中内容?");
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(MATCH, MATCH);
        params1.setMargins(0, 0, 0, 5);
        contextView.setLayoutParams(params1);
    	LinearLayout handlePanel = createLayout(MATCH,WRAP,0,LinearLayout.HORIZONTAL);
    	handlePanel.setGravity(Gravity.CENTER_HORIZONTAL);
    	Button cancel = new Button(context);
    	cancel.setLayoutParams(new LinearLayout.LayoutParams(WRAP,WRAP,100));
    	cancel.setText("取消");
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Unchecking and refreshing happen only while the dialog is still recorded, so a
				// repeated tap does nothing.
				if(dialog!=null){
            		dialog.dismiss();
            		dialog=null;
            		djView.uncheck();
            		djView.freshPDF();
            	}
			}
		});
    	Button delete = new Button(context);
    	delete.setLayoutParams(new LinearLayout.LayoutParams(WRAP,WRAP,100));
    	delete.setText("删除");
    	delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int delcode;
				// Action delete type 2 uses a forced delete. Either way, a delcode of 0 or 1
				// counts as success.
				if(djView.getActionDeleteType()==2){
					delcode = djView.forceDelNode(currNodeName);
				}else{
					delcode = djView.delNode(currNodeName);
				}
				// The dialog closes before the result is checked, so a failure toast appears after
				// it is gone.
				if(dialog!=null){
            		dialog.dismiss();
            		dialog=null;
            	}
				if(delcode==1||delcode==0){
					djView.freshClearPDF();
				}else{
					Log.d("caltemex", "delcode="+delcode);
					Toast.makeText(context, "不可删除的数据", Toast.LENGTH_LONG).show();
				}
			}
		});
    	handlePanel.addView(cancel);
    	handlePanel.addView(delete);
    	mainLayout.addView(contextView);
    	mainLayout.addView(handlePanel);
    	return mainLayout;
    }
     
    public View createComboView(final DJContentView djview,
			List<String> StringList, int defaultIndex) {
    	LinearLayout mainLayout = createLayout(MATCH, MATCH, 0, LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.parseColor("#CCE8CF"));
        mainLayout.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MATCH, MATCH, 1000);
        final Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(lParams);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( context,  
                android.R.layout.simple_spinner_item, StringList);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner.setAdapter(adapter);
        // defaultIndex is 1-based and the Spinner is 0-based. A defaultIndex of 3 selects the
        // third item, and on confirm pos + 1 converts back.
        spinner.setSelection(defaultIndex-1); 
    	    
        LinearLayout handlePanel = createLayout(MATCH,WRAP,0,LinearLayout.HORIZONTAL);
        handlePanel.setGravity(Gravity.CENTER_HORIZONTAL);
    	Button cancel = new Button(context);
    	cancel.setLayoutParams(new LinearLayout.LayoutParams(WRAP,WRAP,100));
    	cancel.setText("取消");
    	cancel.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				if(dialog!=null){
            		dialog.dismiss();
            		dialog=null;
            	}
			}
    	});
    	
    	Button confirm = new Button(context);
    	confirm.setLayoutParams(new LinearLayout.LayoutParams(WRAP,WRAP,100));
    	confirm.setText("确定");
    	confirm.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View view) {
				int pos = spinner.getSelectedItemPosition();
				djview.setComboxIndex(djview.currNodeName, pos+1);
				djview.freshPDF();
				if(dialog!=null){
            		dialog.dismiss();
            		dialog=null;
            	}
			}
    	});
    	handlePanel.addView(cancel);
    	handlePanel.addView(confirm);
    	mainLayout.addView(spinner);
    	mainLayout.addView(handlePanel);
    	return mainLayout;
	}
    
    /**
     * Returns false for an empty string and true only when every character is a digit or '.'. So
     * "12.5" and "1.2.3" pass, while "-3" and "1e5" fail. The loop stops at the first character
     * that fails.
     */
    private boolean isValidNumber(String num){
    	boolean bool=false;
    	if("".equals(num)){
    		return bool;
    	}
    	char [] numchar = num.toCharArray();
    	for(int i=0;i<numchar.length;i++){
    		bool = Character.isDigit(numchar[i])||numchar[i]=='.';
    		if(!bool){
    			break;
    		}
    	}
    	return bool;
    }
    
    /**
     * The pager's last swipe direction: set by updateSlideDirection, read by applyPageSlide, then
     * reset to NO_SILDE.
     */
    enum SildeDirection{  
    	RIGHT, LEFT, NO_SILDE;  
    }  
}
