package com.zalrilin.fytx2;

import org.cocos2dx.lua.AppActivity;

/**
 * The game activity that SplashActivity enters.
 */
public class MainActivity extends AppActivity {
}
