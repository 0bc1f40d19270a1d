/*
 * Three quality scores that start at 0.0 and are never null.
 */
package torbelor.scangrid.threads.pojo

class QosQuality {

    var excellent: Double = 0.0
    var good: Double = 0.0
    var worst: Double = 0.0
}
