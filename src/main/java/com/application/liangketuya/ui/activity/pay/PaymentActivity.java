package com.application.liangketuya.ui.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.application.liangketuya.R;
import com.application.liangketuya.entity.CourseDetail;

/**
 * The payment screen for the course passed as "order": it shows the course's name and price. No
 * payment service is called here.
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        CourseDetail order = (CourseDetail) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.tv_course_name)).setText(order.getCourseName());
        ((TextView) findViewById(R.id.tv_price)).setText("¥" + order.getPrice());
    }
}
