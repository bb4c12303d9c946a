/*
 * Response bean holding a list of BeanOutBalance rows. The list starts empty rather than null, and
 * the setter replaces it wholesale.
 */
package renberio.medical.slyy.model;

import java.util.ArrayList;
import java.util.List;

public class Blance extends BaseBean {

	private List<BeanOutBalance> BeanOutBalances = new ArrayList<BeanOutBalance>();

	public List<BeanOutBalance> getBeanOutBalances() {
		return BeanOutBalances;
	}

	public void setBeanOutBalances(List<BeanOutBalance> beanOutBalances) {
		BeanOutBalances = beanOutBalances;
	}
}
