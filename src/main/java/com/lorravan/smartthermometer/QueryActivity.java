/*
 * Only runs BaseActivity's onCreate and adds no layout or behavior of its own.
 */
package com.lorravan.smartthermometer;

import android.os.Bundle;

public class QueryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
