/*
 * Orders OrderRecord objects newest first by getTime.
 */
package net.quavavel.android.order;

import java.util.Comparator;

class OrderComparator implements Comparator{

	final OrderManager om;
	
	OrderComparator(OrderManager om){
		this.om=om;
	}
	public int compareOrders(OrderRecord lhs, OrderRecord rhs) {
		int result=0;
		try{
			// A larger time gives -1, so a record with time 200 sorts before one with time 100.
			// Any exception, such as from a null record, yields 0.
			if(lhs.getTime()>rhs.getTime()){
				result=-1;
			}else if(lhs.getTime()==rhs.getTime()){
				result=0;
			}else{
				result=1;
			}
		}catch (Throwable e) {
		}
		return result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareOrders((OrderRecord)lhs, (OrderRecord) rhs);
	}

}
