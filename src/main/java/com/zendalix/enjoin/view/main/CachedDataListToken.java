package com.zendalix.enjoin.view.main;

import com.zendalix.enjoin.model.Data;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 캐시된 데이터를 가져오는데 쓰이는 클래스 입니다.
 */
final class CachedDataListToken extends TypeToken<ArrayList<Data>> {
}
