/*
 * Sorts the rows of a JSONArray, or of a list of maps, by the value each row holds under one key,
 * and returns a new container with the rows in that order. Every sort method pairs each row's key
 * value with its original index in a SortObj, sorts the pairs with Arrays.sort, then rebuilds the
 * result by fetching rows by index. The direction is stored in m_sortAsc before sorting and read
 * by the comparator during Arrays.sort.
 */
package com.ralderel.core.util;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArraySort  <T extends Comparable & Serializable>{

	private boolean m_sortAsc; 
	
	public JSONArraySort() {
		m_sortAsc = true;
	}


	public JSONArray Sort(JSONArray dataSet,String key,boolean asc){
		boolean sortNum = false;
		JSONArray result = null;
		try {
			// getGenericType only sees a type argument on a subclass instance: new
			// JSONArraySort<Double>(){} yields Double, so keys are read as numbers, while new
			// JSONArraySort<Double>() yields Object and keys are compared raw.
			@SuppressWarnings("rawtypes")
			Class  tClass  =  (Class) getGenericType( 0 );
			// True when T resolves to Number or a subclass such as Double; the Object.class
			// fallback gives false.
			sortNum = Number.class.isAssignableFrom(tClass);
		} catch (Exception ex) {
			Log.e("JSONArraySort", ex.getMessage());
		}
		
		result = SortData(dataSet,key,sortNum,asc);
		
		return result;
	}
	
	
	public JSONArray SortData(JSONArray dataSet,String key,boolean sortNum,boolean sortAsc){
		// A null array comes back as is, a single row returns the same array rather than a new
		// one, and an empty array yields a new empty JSONArray.
		if (dataSet == null)
			return dataSet;
		
		int count = dataSet.length();	
		if(count == 1)
			return dataSet;
		
		m_sortAsc = sortAsc;

		JSONObject data;
		SortObj<T>[] objSet = new SortObj[count];
		
		//format data
		if(sortNum){
			for(int i=0;i<count;i++){
				// Each element must be a JSONObject, since optJSONObject gives null otherwise and
				// the key lookup throws. A missing or non-numeric value becomes NaN, which
				// Double.compareTo ranks above every number, so such rows go last in ascending
				// order.
				data = dataSet.optJSONObject(i);
				objSet[i] = new SortObj<T>(i, (T)(Double)data.optDouble(key));
			}
		}else{
			for(int i=0;i<count;i++){
				data = dataSet.optJSONObject(i);
				// Raw values must be mutually comparable, for example all strings; a string
				// against an integer makes compareTo throw ClassCastException.
				objSet[i] = new SortObj<T>(i,(T)(Object)data.opt(key));
			}
		}
		
		// Arrays.sort on objects is stable, so rows with equal keys keep their input order. Nulls
		// rank before any value and equal each other; descending order swaps the arguments, which
		// puts nulls last.
		Arrays.sort(objSet,new Comparator<SortObj<T>>() {
			 
			private int sortBy(SortObj<T> o1,SortObj<T> o2){
				int result = 0;
				if(o1.value == null){
					result = (o2.value == null) ? 0 : -1;
				}else if(o2.value == null){
					result = 1;
				}else{				
					result = o1.value.compareTo(o2.value);
				}
				return result;
			}
		    public int compare(SortObj<T> arg0, SortObj<T> arg1) {
		    	return m_sortAsc? sortBy(arg0,arg1) : sortBy(arg1,arg0);
		    }
		});
	
		JSONArray sortSet = new JSONArray();
		for(SortObj<T> iterObj : objSet){
			data = dataSet.optJSONObject(iterObj.getIndex());
			sortSet.put(data);
		}
		return sortSet;
		
	}
	
	public List<Map<String, ?>> SortHashMap(List<Map<String, ?>> dataSet,String key,boolean sortAsc){
		if (dataSet == null)
			return dataSet;
		
		int count = dataSet.size();
		if(count == 1)
			return dataSet;
		
		m_sortAsc = sortAsc;
		
		Map<String, ?> data;
		SortObj<T>[] objSet = new SortObj[count];
		

		for(int i=0;i<count; i++){
			data = dataSet.get(i);
			// A map lacking the key gives null, which the comparator sorts first when ascending;
			// the input list is only read, and a new ArrayList is returned.
			objSet[i] = new SortObj<T>(i, (T)data.get(key));
		}
		

		
		Arrays.sort(objSet,new Comparator<SortObj<T>>() {
			 
			private int sortBy(SortObj<T> o1,SortObj<T> o2){
				int result = 0;
				if(o1.value == null){
					result = (o2.value == null) ? 0 : -1;
				}else if(o2.value == null){
					result = 1;
				}else{				
					result = o1.value.compareTo(o2.value);
				}
				return result;
			}
		    public int compare(SortObj<T> arg0, SortObj<T> arg1) {
		    	return m_sortAsc? sortBy(arg0,arg1) : sortBy(arg1,arg0);
		    }
		});
	
		List<Map<String, ?>> sortSet = new ArrayList<Map<String, ?>>();
		for(SortObj<T> iterObj : objSet){
			data = dataSet.get(iterObj.getIndex());
			sortSet.add(data);
		}
		return sortSet;
	}
	
	public JSONArray SortJsonDate(JSONArray dataSet,String key,boolean sortAsc){
		if (dataSet == null)
			return dataSet;
		
		int count = dataSet.length();	
		if(count == 1)
			return dataSet;
		
		m_sortAsc = sortAsc;

		JSONObject data;
		SortObj<T>[] objSet = new SortObj[count];
		
		//format data

		for(int i=0;i<count;i++){
			data = dataSet.optJSONObject(i);
			objSet[i] = new SortObj<T>(i, (T)(Long)ConvertUtils.Json2Long(data.optString(key)));
		}

		
		Arrays.sort(objSet,new Comparator<SortObj<T>>() {
			 
			private int sortBy(SortObj<T> o1,SortObj<T> o2){
				int result = 0;
				if(o1.value == null){
					result = -1;
				}else if(o2.value == null){
					result = 1;
				}else{				
					result = o1.value.compareTo(o2.value);
				}
				return result;
			}
		    public int compare(SortObj<T> arg0, SortObj<T> arg1) {
		    	return m_sortAsc? sortBy(arg0,arg1) : sortBy(arg1,arg0);
		    }
		});
	
		JSONArray sortSet = new JSONArray();
		for(SortObj<T> iterObj : objSet){
			data = dataSet.optJSONObject(iterObj.getIndex());
			sortSet.put(data);
		}
		return sortSet;
	}
	
	public JSONArray SortPinyin(JSONArray dataSet,String key,boolean sortAsc){
		if (dataSet == null)
			return dataSet;
		
		int count = dataSet.length();	
		if(count == 1)
			return dataSet;
		
		m_sortAsc = sortAsc;

		JSONObject data;
		SortObj<T>[] objSet = new SortObj[count];
		
		//format data

		for(int i=0;i<count;i++){
			data = dataSet.optJSONObject(i);
			objSet[i] = new SortObj<T>(i, (T)ConvertUtils.getPinyin(data.optString(key)));
		}

		
		Arrays.sort(objSet,new Comparator<SortObj<T>>() {
			 
			private int sortBy(SortObj<T> o1,SortObj<T> o2){
				int result = 0;
				if(o1.value == null){
					result = -1;
				}else if(o2.value == null){
					result = 1;
				}else{				
					result = o1.value.compareTo(o2.value);
				}
				return result;
			}
		    public int compare(SortObj<T> arg0, SortObj<T> arg1) {
		    	return m_sortAsc? sortBy(arg0,arg1) : sortBy(arg1,arg0);
		    }
		});
	
		JSONArray sortSet = new JSONArray();
		for(SortObj<T> iterObj : objSet){
			data = dataSet.optJSONObject(iterObj.getIndex());
			sortSet.put(data);
		}
		return sortSet;
	}
	
    /**
     * Returns Object.class when the runtime class's direct superclass has no type arguments or the
     * chosen argument is not a plain class, such as a type variable; an index outside the argument
     * list throws. For class PriceSort extends JSONArraySort<Double>, index 0 gives Double.class.
     */
    @SuppressWarnings("rawtypes")
	public Class getGenericType(int index) {
        Type genType = getClass().getGenericSuperclass(); //得到泛型父类
        // 如果没有实现ParameterizedType接口，即不支持泛型，所以直接返回Object.class
        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }
        // 返回表示此类型实际类型参数的Type对象的数组,数组里放的都是对应类型的Class, 如BuyerServiceBean extends DaoSupport<Buyer,Contact>就返回Buyer和Contact类型
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();


        if (index >= params.length || index < 0) {
            throw new RuntimeException("Index outof bounds");
        }
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        return (Class) params[index];
    }
	
	
	
	
	/**
	 * Pairs a row's sort key with the row's position in the input, so after sorting the row can be
	 * fetched from the original container; the comparators read value directly.
	 */
	class SortObj<T extends Comparable&Serializable> {
		private int index;
		private T value;
		
		public SortObj(int index,T objValue){
			this.index = index;
			this.value = objValue;
		}
		
		public int getIndex(){
			return this.index;
		}
		
	}
}
