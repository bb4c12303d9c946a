/*
 * Request bean that adds no fields, so it carries only what BaseBean holds.
 */
package renberio.medical.slyy.model;

public class DivisionRequest extends BaseBean{
}
