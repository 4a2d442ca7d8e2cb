package com.jackkey;

import android.app.Application;

public class DealershipApplication extends Application {
}
