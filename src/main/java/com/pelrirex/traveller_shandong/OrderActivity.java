/*
 * Builds and submits an order for one line. The intent brings the OrderBook (line, price types,
 * contact defaults), the PriceList of the first price type and the agency id. showPriceType
 * selects the first date of the current list, and showTotal recomputes the total whenever the date
 * or either count changes. Picking another price type first fetches its prices on a background
 * thread. submit checks the form and posts it with the total computed here; on success, ordered
 * either finishes or hands the order to PayService.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pay.PayService;
import com.pelrirex.traveller_shandong.adapter.SingleChoiceAdapter;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.OrderBook;
import com.pelrirex.traveller_shandong.model_new.OrderBookState;
import com.pelrirex.traveller_shandong.model_new.Price;
import com.pelrirex.traveller_shandong.model_new.PriceList;
import com.pelrirex.traveller_shandong.model_new.PriceType;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.dialog.FilterSortDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线预订: price type, departure date, adults and children, contact; the total follows them. A
 * line paid online is handed to the payment service once the backend has the order. The back icon
 * returns 111; a price that changed meanwhile (306) returns 13, so the detail starts a fresh form.
 */
public class OrderActivity extends Activity implements View.OnClickListener {

	/**
	 * Read back from the intent; its price_type list feeds the type picker, and positions in that
	 * picker index into it.
	 */
	private OrderBook orderBook;
	/**
	 * Dates and prices of the current price type; loadPrices replaces the list only when its
	 * answer parses.
	 */
	private List<Price> prices;
	/**
	 * Defaults to 0 when the "lxs_id" extra is absent; sent as lxs_id on submit.
	 */
	private int lxsId;
	/**
	 * The picker compares picked types to this by reference, so it must be an element of
	 * orderBook.price_type.
	 */
	private PriceType priceType;
	/**
	 * Null only when prices is empty; total() is then 0 and submit refuses the form.
	 */
	private Price date;

	private TextView priceTypeText, dateText, priceText, totalText;
	private EditText adultInput, childInput, contactInput, mobileInput;
	private AlertDialog loadingDialog;
	private Handler handler = new Handler();

	public static Intent newIntent(Context context, OrderBook orderBook, PriceList priceList, int lxsId) {
		Intent intent = new Intent(context, OrderActivity.class);
		intent.putExtra("order_book", orderBook);
		intent.putExtra("price_list", priceList);
		intent.putExtra("lxs_id", lxsId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form);
		orderBook = (OrderBook) getIntent().getSerializableExtra("order_book");
		// Only the price list is kept; the PriceList wrapper is dropped.
		prices = ((PriceList) getIntent().getSerializableExtra("price_list")).price;
		lxsId = getIntent().getIntExtra("lxs_id", 0);

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.order_title);
		((TextView) findViewById(R.id.tvOrderLineTitle)).setText(orderBook.line_info.title);
		priceTypeText = (TextView) findViewById(R.id.tvOrderPriceType);
		dateText = (TextView) findViewById(R.id.tvOrderDate);
		priceText = (TextView) findViewById(R.id.tvOrderPrice);
		totalText = (TextView) findViewById(R.id.tvOrderTotal);
		adultInput = (EditText) findViewById(R.id.etAdultNum);
		childInput = (EditText) findViewById(R.id.etChildNum);
		contactInput = (EditText) findViewById(R.id.etContactName);
		mobileInput = (EditText) findViewById(R.id.etMobile);

		contactInput.setText(orderBook.contact_name);
		mobileInput.setText(orderBook.mobiletel);
		String payment = orderBook.line_info.payment;
		TextView paymentText = (TextView) findViewById(R.id.tvOrderPayment);
		// payment is a string, so each constant is turned into its decimal text before comparing.
		if (payment.equals(TravelLineItemInfo.PAY_TOTAL + "")) {
			paymentText.setText(R.string.order_pay_total);
		} else if (payment.equals(TravelLineItemInfo.PAY_BOOK + "")) {
			paymentText.setText(getString(R.string.order_pay_book, orderBook.line_info.earmoney));
		} else {
			paymentText.setText(R.string.order_pay_offline);
		}
		// Assumes at least one price type; the prices from the intent are taken to belong to this
		// first one.
		showPriceType(orderBook.price_type.get(0));

		// Called on every edit of either count field, so the total tracks each keystroke.
		TextWatcher countWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showTotal();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		adultInput.addTextChangedListener(countWatcher);
		childInput.addTextChangedListener(countWatcher);

		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llOrderPriceType).setOnClickListener(this);
		findViewById(R.id.llOrderDate).setOnClickListener(this);
		findViewById(R.id.llOrderSubmit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** The price type chosen, with its dates (the first one chosen). */
	private void showPriceType(PriceType type) {
		priceType = type;
		priceTypeText.setText(type.typename);
		// Switching type always resets the date to the first one of the new list.
		date = prices.isEmpty() ? null : prices.get(0);
		dateText.setText(date == null ? "" : date.date);
		showTotal();
	}

	/**
	 * Trims and parses the field; an empty, non-numeric or out-of-int-range value counts as 0.
	 */
	private static int count(EditText input) {
		try {
			return Integer.parseInt(input.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int total() {
		// With 2 adults at price_d 300 and 1 child at price_child_d 150 this gives 2 * 300 + 1 *
		// 150 = 750.
		return date == null ? 0 : count(adultInput) * date.price_d + count(childInput) * date.price_child_d;
	}

	private void showTotal() {
		if (date != null) {
			// Without a date the unit price text is left as it was; only the total drops to 0.
			priceText.setText(getString(R.string.order_unit_price, date.price_d, date.price_child_d));
		}
		totalText.setText(getString(R.string.order_total, total()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			setResult(111);
			finish();
			break;
		case R.id.llOrderPriceType: {
			// Names keep the order of orderBook.price_type, so the picked position maps straight
			// back to a type.
			String[] names = new String[orderBook.price_type.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = orderBook.price_type.get(i).typename;
			}
			choose(names, orderBook.price_type.indexOf(priceType), new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PriceType type = orderBook.price_type.get(position);
					// Picking the type already shown does nothing; any other type waits for
					// loadPrices before the form changes.
					if (type != priceType) {
						loadPrices(type);
					}
				}
			});
			break;
		}
		case R.id.llOrderDate: {
			String[] dates = new String[prices.size()];
			for (int i = 0; i < dates.length; i++) {
				dates[i] = prices.get(i).date;
			}
			// A date pick needs no request: it just takes the price at that position and
			// recomputes the total.
			choose(dates, prices.indexOf(date), new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					date = prices.get(position);
					dateText.setText(date.date);
					showTotal();
				}
			});
			break;
		}
		case R.id.llOrderSubmit:
			submit();
			break;
		default:
			break;
		}
	}

	/** A single-choice dialog; the listener gets the position chosen. */
	private void choose(String[] items, int selected, final AdapterView.OnItemClickListener listener) {
		// Single-choice dialog: the layout is set on the dialog window after show(), and the list
		// and cancel row are looked up in that window.
		final FilterSortDialog dialog = new FilterSortDialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dlg_single_choice);
		ListView list = (ListView) window.findViewById(R.id.lvSingleChoice);
		SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, items);
		adapter.setSelectedIndex(selected);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is closed before the caller's listener runs, so that listener may
				// open its own loading dialog.
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		window.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/** Asks the prices of another price type, as the line detail does for the first one. */
	private void loadPrices(final PriceType type) {
		// On a failed or unparsable answer typePrices is null, and the old type, dates and total
		// stay as they were, with no message.
		loadingDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String url = "http://app.tourline.example/app.php?c=ios_order&m=price_list&line_id="
						+ orderBook.line_info.id + "&type_id=" + type.id + AppConfig.urlSuffix;
				final List<Price> typePrices = AppHelper.parsePriceList(AppHelper.postWithSession(url));
				handler.post(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
						if (typePrices != null) {
							prices = typePrices;
							showPriceType(type);
						}
					}
				});
			}
		}).start();
	}

	private void submit() {
		final String contact = contactInput.getText().toString().trim();
		final String mobile = mobileInput.getText().toString().trim();
		// A date, at least one adult and a contact name are required; the phone is checked only
		// after these.
		if (date == null || count(adultInput) < 1 || contact.equals("")) {
			Toast.makeText(this, R.string.order_no_full, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppHelper.isValidPhone(mobile)) {
			Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("line_id", orderBook.line_info.id + "");
		params.put("lxs_id", lxsId + "");
		params.put("type_id", priceType.id + "");
		params.put("start_date", date.date);
		params.put("adult_num", count(adultInput) + "");
		params.put("child_num", count(childInput) + "");
		// The total sent is the one computed here from the chosen date's prices and the counts.
		params.put("totalmoney", total() + "");
		params.put("contact_name", contact);
		params.put("mobiletel", mobile);
		loadingDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String result = AppHelper.httpPostWithCookie("http://app.tourline.example/app.php?c=ios_order&m=order_submit"
						+ AppConfig.urlSuffix, params, "UTF-8");
				// Same answer handling as the detail screens: empty is a timeout, "error" anywhere
				// is a backend error.
				if (TextUtils.isEmpty(result)) {
					loadingDialog.dismiss();
					AppHelper.showTimeoutToast(OrderActivity.this);
				} else if (result.contains("error")) {
					final ErrorState error = AppHelper.parseErrorState(result);
					AppHelper.showErrorMessage(error.error, OrderActivity.this, loadingDialog);
					// When the error code equals ErrorState.PRICE_DIFFERENT, the form is closed
					// with 13 on the main thread, after showErrorMessage has been called.
					if (error.error.trim().equals(ErrorState.PRICE_DIFFERENT + "")) {
						handler.post(new Runnable() {
							public void run() {
								setResult(13);
								finish();
							}
						});
					}
				} else {
					// The success answer is trimmed and parsed as an OrderBookState carrying the
					// order id and the payment fields.
					final OrderBookState state = new Gson().fromJson(result.trim(), new TypeToken<OrderBookState>() {
					}.getType());
					handler.post(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							ordered(state);
						}
					});
				}
			}
		}).start();
	}

	/** The backend has the order: paid online now if the line is, else done. */
	private void ordered(OrderBookState state) {
		Toast.makeText(this, getString(R.string.order_successed, state.orderid), Toast.LENGTH_SHORT).show();
		String payment = orderBook.line_info.payment;
		// Lines paid in full or by deposit are both paid online; any other payment value finishes
		// at once.
		boolean online = payment.equals(TravelLineItemInfo.PAY_TOTAL + "") || payment.equals(TravelLineItemInfo.PAY_BOOK + "");
		// Payment also needs a partner id and a positive total_fee, otherwise the order stays
		// unpaid and the form closes.
		if (!online || !AppHelper.hasPartnerId() || state.total_fee <= 0) {
			finish();
			return;
		}
		// The payment string joins key=value pairs with "&"; the values are put in as they are,
		// without encoding.
		String orderInfo = "out_trade_no=" + state.out_trade_no + "&subject=" + state.line_title + "&body="
				+ state.body + "&total_fee=" + state.total_fee;
		// PayService.pay is called on the main thread and returns a status string; only PAID
		// closes the form, and any other status is shown by showPayError with the form left open.
		String status = PayService.pay(this, orderInfo);
		if (status.equals(PayService.PAID)) {
			Toast.makeText(this, R.string.pay_successed, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			AppHelper.showPayError(this, status);
		}
	}
}
