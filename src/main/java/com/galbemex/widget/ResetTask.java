package com.galbemex.widget;
