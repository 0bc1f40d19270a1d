/*
 * Holds three quality scores, each 0.0 until set.
 */
package torbelor.scangrid.threads.pojo

class BosQuality {
    var excellent:Double = 0.0
    var good:Double = 0.0
    var worst:Double = 0.0
}
