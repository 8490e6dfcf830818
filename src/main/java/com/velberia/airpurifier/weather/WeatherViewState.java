/*
 * The three display states a WeatherItemView moves between.
 */
package com.velberia.airpurifier.weather;

enum WeatherViewState{
	/**
	 * 数据正在加载或者超时前的显示状态
	 */
	loading,
	/**
	 * 数据加载超时后的显示状态
	 */
	reload,
	/**
	 * 数据加载成功后的显示状态
	 */
	main;
}
