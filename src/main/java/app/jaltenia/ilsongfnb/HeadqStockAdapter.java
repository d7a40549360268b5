/*
 * Shows head-office stock rows in a list and turns taps on a row's cells into actions. getView
 * binds each StockListData to a reused row layout, formats its numeric strings and colors the row
 * by memo and stock limits. Each cell is tagged with its row index so the single onClick handler
 * can find the row. A tap on the name or date opens the stock history screen, a tap on the limit
 * cells opens a limit dialog, and a tap on the quantity cells opens a stock change dialog. Both
 * dialogs pass their input to the host HeadqStockActivity, which must be the context given to the
 * adapter.
 */
package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HeadqStockAdapter extends BaseAdapter implements View.OnClickListener{
		
		private Context m_context = null;
		/**
		 * The caller's list is stored by reference, so count and rows follow whatever that list
		 * holds when the view is next drawn.
		 */
		private ArrayList<StockListData> m_arrData = null;
		private LayoutInflater m_inflater = null;
		
		public HeadqStockAdapter(Context context, ArrayList<StockListData> arrData){			
			m_context = context;
			m_arrData = arrData;			
			m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_arrData.size();
		}

		@Override
		public Object getItem(int pos) {
			return m_arrData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The row position doubles as the id, so ids are not stable if the list is reordered.
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled, so a reused view keeps its old colors and tags until they are
			// overwritten below.
			if (convertView == null) {
				v = m_inflater.inflate(R.layout.headq_stock_list, parent, false);												
			}
			
			// Groups thousands and keeps at most two decimals, e.g. 1234.5 becomes "1,234.5" and
			// 12 becomes "12".
			DecimalFormat form = new DecimalFormat("###,###,###,###.##");
			
			TextView tvItem = (TextView)v.findViewById(R.id.headq_stock_item);
			TextView tvLastDate = (TextView)v.findViewById(R.id.headq_stock_date);
			TextView tvInput = (TextView)v.findViewById(R.id.headq_stock_in);
			TextView tvOutput = (TextView)v.findViewById(R.id.headq_stock_out);
			TextView tvLeft = (TextView)v.findViewById(R.id.headq_stock_left);
			TextView tvMinStock = (TextView)v.findViewById(R.id.headq_stock_min);
			TextView tvMaxStock = (TextView)v.findViewById(R.id.headq_stock_max);
			
			// Every cell shares this adapter as its listener; the tag holds the row index that
			// onClick reads back.
			tvItem.setOnClickListener(this);
			tvItem.setTag(pos); 
			tvLastDate.setOnClickListener(this);
			tvLastDate.setTag(pos); 
			tvInput.setOnClickListener(this);  
			tvInput.setTag(pos);
			tvOutput.setOnClickListener(this);
			tvOutput.setTag(pos);
			tvLeft.setOnClickListener(this);
			tvLeft.setTag(pos);
			tvMinStock.setOnClickListener(this);
			tvMinStock.setTag(pos);
			tvMaxStock.setOnClickListener(this);
			tvMaxStock.setTag(pos);
			
			// Float.parseFloat throws if any of these strings is empty or not a number, so each
			// row must carry numeric input, output, left, min and max values.
			float inputValue = Float.parseFloat(m_arrData.get(pos).getInput());
			float outputValue = Float.parseFloat(m_arrData.get(pos).getOutput());
			float leftValue = Float.parseFloat(m_arrData.get(pos).getLeft()); 
			float minStockValue =Float.parseFloat(m_arrData.get(pos).getMinStock());
			float maxStockValue =Float.parseFloat(m_arrData.get(pos).getMaxStock());
			
			tvItem.setText(m_arrData.get(pos).getItemName());
			tvLastDate.setText(m_arrData.get(pos).getRecentDate());
			tvInput.setText(form.format(inputValue));
			tvOutput.setText(form.format(outputValue));
			tvLeft.setText(form.format(leftValue)); 
			tvMinStock.setText(form.format(minStockValue));
			tvMaxStock.setText(form.format(maxStockValue));
			
			// Rows with a memo are drawn in red; stock outside the min/max limits is highlighted
			if("".equals(m_arrData.get(pos).getMemo())){
				tvItem.setTextColor(Color.BLACK);				
				tvLastDate.setTextColor(Color.BLACK);
				tvInput.setTextColor(Color.BLACK);
				tvOutput.setTextColor(Color.BLACK);
				tvLeft.setTextColor(Color.BLACK);
				// Strictly less than: with left 5 and min 10 the min cell turns red, but with left
				// 10 and min 10 it stays plain.
				if(leftValue < minStockValue) {
					tvMinStock.setBackgroundColor(Color.RED);
					tvMinStock.setTextColor(Color.WHITE);	
				}else{
					tvMinStock.setBackgroundColor(Color.TRANSPARENT);
					tvMinStock.setTextColor(Color.BLACK);	
				}
				
				// Strictly greater than: left 120 with max 100 paints the max cell blue, and left
				// equal to max does not.
				if(leftValue > maxStockValue) {
					tvMaxStock.setBackgroundColor(Color.BLUE);
					tvMaxStock.setTextColor(Color.WHITE);	
				}else{
					tvMaxStock.setBackgroundColor(Color.TRANSPARENT);
					tvMaxStock.setTextColor(Color.BLACK);	
				}			
			}
			else{
				tvItem.setTextColor(Color.RED);				
				tvLastDate.setTextColor(Color.RED);
				tvInput.setTextColor(Color.RED);
				tvOutput.setTextColor(Color.RED);
				tvLeft.setTextColor(Color.RED);
				if(leftValue < minStockValue) {
					tvMinStock.setBackgroundColor(Color.RED);
					tvMinStock.setTextColor(Color.WHITE);	
				}else{
					tvMinStock.setBackgroundColor(Color.TRANSPARENT);
					tvMinStock.setTextColor(Color.RED);	
				}
				

				if(leftValue > maxStockValue) {
					tvMaxStock.setBackgroundColor(Color.BLUE);
					tvMaxStock.setTextColor(Color.WHITE);	
				}else{
					tvMaxStock.setBackgroundColor(Color.TRANSPARENT);
					tvMaxStock.setTextColor(Color.RED);	
				}
			}
			return v;
		}

		public void onClick(View view) {		
			
			AlertDialog.Builder ad = new AlertDialog.Builder(m_context);						
			// The tag was set in getView, and it is fixed into a final local so the dialog
			// listeners below act on the row that was tapped.
			final int pos = (Integer)view.getTag(); 			
			
			switch(view.getId()){
			case R.id.headq_stock_date:
			case R.id.headq_stock_item:
				Bundle sendData = new Bundle();				
				Toast.makeText(m_context, "재고이력을 선택했습니다", Toast.LENGTH_SHORT).show();
				// The history screen gets the item code, name and group of the tapped row as
				// extras.
				Intent intent = new Intent(m_context, HeadqStockLogActivity.class);				
				sendData.putString("pdCode", m_arrData.get(pos).getItemCode());
				sendData.putString("pdName", m_arrData.get(pos).getItemName());
				sendData.putInt("group", m_arrData.get(pos).getCpGroup());
				intent.putExtras(sendData);
				m_context.startActivity(intent);
				break;
			case R.id.headq_stock_max:
			case R.id.headq_stock_min:		
				// The layout is inflated with no parent because the dialog becomes its container
				// through setView.
				final LinearLayout linearResult = (LinearLayout)m_inflater.inflate(R.layout.stock_limit_change_dialog, null); 
				EditText minValue = (EditText)linearResult.findViewById(R.id.stock_min); 
				EditText maxValue = (EditText)linearResult.findViewById(R.id.stock_max);  
				// Fields are prefilled with the stored strings as they are, not with the grouped
				// format shown in the list.
				minValue.setText(m_arrData.get(pos).getMinStock());
				maxValue.setText(m_arrData.get(pos).getMaxStock());
				InputMethodManager immmm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        // The keyboard is forced open before the dialog shows, so both buttons hide it
		        // again through a field's window token.
		        immmm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);				
				ad.setTitle("재고 한계 변경");                        
				ad.setIcon(R.drawable.dlg_icon);
				ad.setView(linearResult);
				ad.setMessage("확인을 선택하면, 재고 한계가 변경됩니다.");
				ad.setPositiveButton("확인",  new DialogInterface.OnClickListener() {					 
	    			 public void onClick(DialogInterface dialog, int which) {	    				 
						final EditText etMin = (EditText)linearResult.findViewById(R.id.stock_min);
						final EditText etMax = (EditText)linearResult.findViewById(R.id.stock_max);
						String strMinStock = etMin.getText().toString();
						String strMaxStock = etMax.getText().toString();
	    				// The request is blocked only when both fields are empty; if one is
	    				// filled, the empty one is still sent as an empty string.
	    				if("".equals(etMin.getText().toString()) && "".equals(etMax.getText().toString())){
							Toast.makeText(m_context, "최소와 최대 재고 수량을 입력해야 합니다.", Toast.LENGTH_SHORT).show();
						}
						else{
							((HeadqStockActivity)m_context).sendReqStockLimitChangeToServer(pos, strMinStock, strMaxStock);	
						}
	    				InputMethodManager im = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    				// The keyboard is hidden after either outcome, so it does not stay up once
	    				// the dialog closes.
	    				im.hideSoftInputFromWindow(etMin.getWindowToken(), 0);
	    			 }
	        		 });
				ad.setNegativeButton("취소",  new DialogInterface.OnClickListener() {                	
						public void onClick(DialogInterface dialog, int which) {
							final EditText etMin = (EditText)linearResult.findViewById(R.id.stock_min);
							InputMethodManager im = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    				im.hideSoftInputFromWindow(etMin.getWindowToken(), 0);		    				
						}
						});
				ad.show();
				break;
			case R.id.headq_stock_left:
			case R.id.headq_stock_in: 
			case R.id.headq_stock_out:
				final LinearLayout linear = (LinearLayout)m_inflater.inflate(R.layout.stock_change_dialog, null); 
				    		         
				// The remaining quantity goes into a TextView, so it is shown but cannot be
				// edited; only input, output and memo can be.
				TextView tvLeft = (TextView)linear.findViewById(R.id.stock_left); 
				EditText etInput = (EditText)linear.findViewById(R.id.stock_input);
				EditText etOutput = (EditText)linear.findViewById(R.id.stock_output); 
				EditText etMemo = (EditText)linear.findViewById(R.id.stock_memo);  

				tvLeft.setText(m_arrData.get(pos).getLeft());	
				etInput.setText(m_arrData.get(pos).getInput());
				etOutput.setText(m_arrData.get(pos).getOutput());
				// The memo is prefilled too, and a non-empty memo is what turns the row red in
				// getView.
				etMemo.setText(m_arrData.get(pos).getMemo());
								
				InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);  
		        
				ad.setTitle("재고 변경");                        
				ad.setIcon(R.drawable.dlg_icon);
				ad.setView(linear);
				ad.setMessage("확인을 선택하면, 재고가 변경됩니다.");
							
				ad.setPositiveButton("확인",  new DialogInterface.OnClickListener() {					 
	    			 public void onClick(DialogInterface dialog, int which) {	    				 
	    				final EditText etInput = (EditText)linear.findViewById(R.id.stock_input);
						final EditText etOutput = (EditText)linear.findViewById(R.id.stock_output);
						final EditText etMemo = (EditText)linear.findViewById(R.id.stock_memo);
						
						// At least one of input or output must be filled; the memo may be empty
						// and is sent with whatever it holds.
						if("".equals(etInput.getText().toString()) && "".equals(etOutput.getText().toString())){
							Toast.makeText(m_context, "입고 혹은 출고 수량을 입력해야 합니다.", Toast.LENGTH_SHORT).show();
						}
						else{
							((HeadqStockActivity)m_context).sendReqStockChangeToServer(pos, etInput.getText().toString(), etOutput.getText().toString(), etMemo.getText().toString());	
						}						
	    				
	    				InputMethodManager im = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    				im.hideSoftInputFromWindow(etInput.getWindowToken(), 0);		    				
	    			 	} 
	        		 });														
				ad.setNegativeButton("취소",  new DialogInterface.OnClickListener() {                	
					public void onClick(DialogInterface dialog, int which) {
						final EditText etInput = (EditText)linear.findViewById(R.id.stock_input);
						InputMethodManager im = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    				im.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
					}
					});
				ad.show();	
				break;
				// Any other id only shows a hint toast about which cells enter stock and which
				// open history.
				default:
					Toast.makeText(m_context, "입력할 품목의 입,출력 부분을 누르세요.\n재고 이력을 조회하려면 해당품목이나 입력일을 누르세요", Toast.LENGTH_SHORT).show();
					break;
			}				
		}			
	}
