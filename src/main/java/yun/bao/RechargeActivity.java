/*
 * Shows the member's score fetched from the web API and starts either the offers wall or a paid
 * top-up from the five buttons. setupViews reads memberId from Dal, which then feeds the score
 * URL, the offers wall user id and the custom info of every payment. The activity registers itself
 * with the payment SDK as both init listener and order listener, and a separate anonymous listener
 * turns payment progress ids into toasts. Successful orders come back through onReceiveOrders,
 * which toasts their details on the main thread and returns only those orders.
 */
package yun.bao;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import model.Dal;

import net.quavavel.android.GameParamInfo;
import net.quavavel.android.QuavaVelSDKManager;
import net.quavavel.android.UmiPaymentInfo;
import net.quavavel.android.QuavavelOrderInfo;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.OrderReceiverListener;
import net.quavavel.android.interfaces.PayProcessListener;
import net.youmi.android.offers.OffersManager;

import org.json.JSONObject;

import yun.bao.community.ApiAndroidClient;

/**
 * Shows the member's score and offers an offers wall plus four paid top-ups, each paid for through
 * the Quavavel SDK.
 */
public class RechargeActivity extends Activity implements View.OnClickListener,InitCallbackListener,OrderReceiverListener{
    Button mPay0Button;
    Button mPay1Button;
    Button mPay2Button;
    Button mPay3Button;
    Button mPay4Button;
    TextView mScore;
    /**
     * Read once in setupViews; used as text in the score URL, the offers wall user id and each
     * payment's custom info.
     */
    int memberId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();
        
        initPaySDK();
        initPayProcessListener();
    }
    public void close(View v){
    	finish();
    }
    private void setupViews() {    
        setContentView(R.layout.recharge);
        mPay0Button = (Button) findViewById(R.id.pay0);
        mPay1Button = (Button) findViewById(R.id.pay1);  
        mPay2Button = (Button) findViewById(R.id.pay2);  
        mPay3Button = (Button) findViewById(R.id.pay3);  
        mPay4Button = (Button) findViewById(R.id.pay4);
        mScore = (TextView) findViewById(R.id.tv_score);
        
        mPay0Button.setOnClickListener(this);
        mPay1Button.setOnClickListener(this);
        mPay2Button.setOnClickListener(this);
        mPay3Button.setOnClickListener(this);
        mPay4Button.setOnClickListener(this);
        
        Dal d = new Dal(this);
        memberId= d.getMemberId();
        
        // The score is requested only when online; otherwise tv_score keeps its layout text.
        if(Tool.hasInternet(this)){
        	PageTask task = new PageTask();
	        // For member 42 the request goes to API_DOMAIN + "/Member.svc/GetScoreById/42".
	        String url = Tool.API_DOMAIN+"/Member.svc/GetScoreById/"+memberId;
	        task.execute(url);
        }
        
    }  
    private void initPaySDK() {
        GameParamInfo gameParamInfo = new GameParamInfo();
        gameParamInfo.setAppId("YOUR_APP_ID");
        gameParamInfo.setAppSecret("YOUR_APP_SECRET");        
        gameParamInfo.setSDKCallBack(false);
        
        // Passing this twice routes both onInitCallback and onReceiveOrders to this activity.
        QuavaVelSDKManager.initSDK(this, gameParamInfo, this, this);
    }    
    private void initPayProcessListener() {
        QuavaVelSDKManager.setPayProcessListener(new PayProcessListener() {
            @Override
            public void OnPayProcess(int operationId) {
                // Only ids 1 and 2 produce a toast; any other id is ignored.
                switch (operationId) {
                case 1:
                    Toast.makeText(getApplicationContext(), "充值完成！请耐心等候充值结果", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "取消充值！", Toast.LENGTH_SHORT).show();
                    break;    
                }
            }
        });
    }
    @Override
    public void onClick(View v) {    
        // Separate ifs rather than else-if, but a given view matches at most one button, so at
        // most one branch runs.
        if (v.equals(mPay0Button)) {  
        	OffersManager.getInstance(this).setCustomUserId(memberId+"");
        	OffersManager.getInstance(this).showOffersWallDialog(this);
        }
        // The paid options keep a fixed rate of 100 points per unit of money: 2 gives 200, 5 gives
        // 500, 10 gives 1000 and 50 gives 5000, with the trade number equal to the point count and
        // the member id as text in the custom info.
        if (v.equals(mPay1Button)) {  
            UmiPaymentInfo paymentInfo = new UmiPaymentInfo();
            paymentInfo.setServiceType(1);
            paymentInfo.setPayMoney(2);
            paymentInfo.setDesc("200积分");
            paymentInfo.setTradeno("200");
            paymentInfo.setCustomInfo(memberId+""); 
            // 调用游米支付客户端
            QuavaVelSDKManager.showPayView(this, paymentInfo);
        }
        if (v.equals(mPay2Button)) {  
            UmiPaymentInfo paymentInfo = new UmiPaymentInfo();
            paymentInfo.setServiceType(1);
            paymentInfo.setPayMoney(5);
            paymentInfo.setDesc("500积分");
            paymentInfo.setTradeno("500");
            paymentInfo.setCustomInfo(memberId+""); 
            // 调用游米支付客户端
            QuavaVelSDKManager.showPayView(this, paymentInfo);
        }
        if (v.equals(mPay3Button)) {  
            UmiPaymentInfo paymentInfo = new UmiPaymentInfo();
            paymentInfo.setServiceType(1);
            paymentInfo.setPayMoney(10);
            paymentInfo.setDesc("1000积分");
            paymentInfo.setTradeno("1000");
            paymentInfo.setCustomInfo(memberId+""); 
            // 调用游米支付客户端
            QuavaVelSDKManager.showPayView(this, paymentInfo);
        }
        if (v.equals(mPay4Button)) {  
            UmiPaymentInfo paymentInfo = new UmiPaymentInfo();
            paymentInfo.setServiceType(1);
            paymentInfo.setPayMoney(50);
            paymentInfo.setDesc("5000积分");
            paymentInfo.setTradeno("5000");
            paymentInfo.setCustomInfo(memberId+""); 
            // 调用游米支付客户端
            QuavaVelSDKManager.showPayView(this, paymentInfo);
        }
    }
    @Override
    public void onInitCallback(int code, String message) {
    	// Only code -2 reports a problem to the user; every other init code is silent.
    	if(code == -2){
    		Toast.makeText(RechargeActivity.this, "没法进行充值,请检查网络或与管理员联系.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * 充值结果回调方法
     */
    @Override
    public List onReceiveOrders(List list) {
    	// The SDK hands over a raw List, which is assigned unchecked to a typed list here.
    	List<QuavavelOrderInfo> newOrderList = list;
        List<QuavavelOrderInfo> doneOrderList = new ArrayList<QuavavelOrderInfo>();
        for (QuavavelOrderInfo oi : newOrderList) {
            try {
                // Status 1 counts as paid; other orders are skipped and left out of the returned
                // list.
                if (oi.getStatus() == 1) { // 充值成功的订单 
                    // The pay time is in seconds; the 1000L factor makes the multiplication long,
                    // so for example 1,500,000,000 s becomes 1,500,000,000,000 ms without int
                    // overflow.
                    String ymd_time = DateFormat.format("yyyy-MM-dd kk:mm:ss",oi.getPayTime_s() * 1000L).toString();
                    final String tips = String.format("支付订单号:%s \n外部订单号:%s \n用户标记:%s \n订单状态:%s \n支付通道:%s \n获得金币:%s \n金额:%s￥ \n支付时间:%s \n自定义数据:%s \n",
                            oi.getOid(), oi.getTradeNo(), oi.getRid(), oi.getStatus() + "", oi.getPayType(), oi.getAmount()
                                    + "", oi.getRealMoney() + "", ymd_time, oi.getCData());
                    // The toast is posted to the main looper so it can be shown even when the SDK
                    // calls this method off the UI thread.
                    Handler mHandler = new Handler(getMainLooper()); 
					mHandler.post(new Runnable() {
						public void run() {
							 Toast.makeText(RechargeActivity.this, tips, Toast.LENGTH_SHORT).show();
						}
					});
                    doneOrderList.add(oi);
                }
            } catch (Exception ex) {
            }
        }
        return doneOrderList; // 返回充值成功的list
        
    }
    
    //访问接口
  	class PageTask extends AsyncTask<String,Integer,String>
  	{
  		@Override
  		protected String doInBackground(String... params) {
  			// Stays null when the request throws, so onPostExecute receives null.
  			String url =  null;
  			try {
				url = ApiAndroidClient.communityGetRequest(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
  			
  			return url;
  		}
  		protected void onCancelled()
  		{
  			super.onCancelled();		
  		}
  		@Override
  		protected void onPostExecute(String result) {
  			try {
  				// Expects a body like {"GetScoreByIdResult":350}, shown as "积分:350"; a null or
  				// malformed body throws here, the exception is caught and the label is left
  				// unchanged.
  				JSONObject json = new JSONObject(result);
  				int scroe = json.getInt("GetScoreByIdResult");
  				mScore.setText("积分:"+scroe);
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  			
  		}
  	}
}
