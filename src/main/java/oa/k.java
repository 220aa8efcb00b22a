package oa;

class k extends j_2 {
}
