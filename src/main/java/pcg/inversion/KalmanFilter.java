package pcg.inversion;

/*
 Class KalmanFilter
 Class doing Kalman filter on linear problem: Ax=b
 with:
 x: vector of model parameters (nx,initial guess x0). Covar matrix cx
 d: vector of observations. But here we use the residual between measurement and values from initial solution.
    therefore b0 is taken to be zero (d0[i])
 b: Covar matrix. For measurements this is a diagonal matrix. cd[i]
 A: Jacobian
*/

public class KalmanFilter {

    public KalmanFilter() {
    }

    /*
     nd : number of observations: d0,b,g
     nm : number of model parameters: x0,x and cx
     d0 : measured data: actually the residual between measured data and computed values with the inital guess of x0
     cd : diagonal covar matrix of measured data.
     m0 : initial guess for model parameters (x0), on output it is updated with solution of x of Ax=b
     cm : Covar matrix of model parameters
     g : Jacobian of model parameters
     */

    public static void doKalmanFilter(int nd, int nm, double[] d0, double[] cd, double[] m0, double[][] cm, double[][] g) {

        // Sequential scalar update: observation k in turn gives innovation v = d0[k] - g[k]·m0,
        // direction q = cm·g[k] and variance a = cd[k] + g[k]·q. Later observations see the
        // updated m0 and cm. cm must be symmetric, and an a of zero yields NaN or infinity.
        double v = 0;
        double[] q = new double[nm];
        double a = 0;
        for (int k = 0; k < nd; k++) {
            // only diagonal elements

            v = d0[k];
            for (int i = 0; i < nm; i++) {

                v -= g[k][i] * m0[i];

                q[i] = 0;
                for (int j = 0; j < nm; j++) {
                    q[i] += cm[i][j] * g[k][j];
                }
            }
            a = cd[k];
            for (int i = 0; i < nm; i++) {
                a += g[k][i] * q[i];
            }
            for (int i = 0; i < nm; i++) {
                m0[i] += q[i] * v / a;
                for (int j = 0; j < nm; j++) {
                    cm[i][j] = cm[i][j] - q[i] * q[j] / a;
                }
            }

        }

    }

    public static void main(String[] args) {


        double[] d0 = {0, 10, 8, 12};

        double[] m0 = {1, 1};

        double[][] g = {
            {0.5, 0},
            {0, 2},
            {0, 2},
            {0, 2}};

        double[] cd = {1, 1, 1, 1};

        double[][] cm = {
            {1000, 500},
            {500, 1000}
        };

        // Only the first two rows of d0 and g are used. Row 0 gives q = (500, 250), a = 251 and v
        // = -0.5, so m0 becomes about (0.004, 0.502).
        int nd = 2;
        int nm = 2;


        doKalmanFilter(nd, nm, d0, cd, m0, cm, g);

        System.out.println("" + m0[0] + " " + m0[1]);


    }
}
