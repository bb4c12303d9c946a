/*
 * Adds no fields or methods, so it carries only what BaseBean defines.
 */
package renberio.medical.slyy.model;

public class GuideRequest extends BaseBean {

}
